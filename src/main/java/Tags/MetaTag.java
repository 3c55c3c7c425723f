package Tags;

import Main.Globals;

import Sites.LoadException;
import Sites.XmlHelper;

import Utils.StringHelper;

/**
 * Meta tag.
 */
public final class MetaTag extends Tag {
  private MetaTag(TagParser parser) {
    super("meta", parser);
  }


  public static Tag create(TagParser parser) throws LoadException {
    int refreshInSec = -1;
    String refreshUri = null;

    // Get the attributes.
    String[] attrs = XmlHelper.getAttributes(parser.xpp,
                       new String[] {"http-equiv", "content"});

    // Check if this is a refresh.
    if ((attrs[0] != null) &&
        (attrs[1] != null) &&
        (attrs[0].toLowerCase().equals("refresh"))) {
      // Pick out the URL part and seconds delay.
      // Expecting something like "0;URL=whatever" as content.
      int index = attrs[1].indexOf(';');
      String tmpSec;
      String tmpUri;
      if (index == -1) {
        // No URI, so reload self.
        tmpSec = attrs[1].trim();
        // Content with only a number refreshes the current URI.
        tmpUri = parser.site.getCurrUri();
      } else {
        tmpSec = attrs[1].substring(0, index);
        tmpUri = attrs[1].substring(index +  1);
      }
      tmpUri = tmpUri.trim();

      // Strip off the url part if it is present.
      if (tmpUri.toLowerCase().startsWith("url")) {
        tmpUri = tmpUri.substring(3);
        tmpUri = tmpUri.trim();
        if (tmpUri.startsWith("=")) {
          tmpUri = tmpUri.substring(1);
          tmpUri = tmpUri.trim();
        }
        if (tmpUri.startsWith("'")) {
          tmpUri = tmpUri.substring(1);
          tmpUri = tmpUri.trim();
          if (tmpUri.endsWith("'")) {
            tmpUri = tmpUri.substring(0, tmpUri.length() - 1);
            tmpUri = tmpUri.trim();
          }
        }
        if (tmpUri.startsWith("\"")) {
          tmpUri = tmpUri.substring(1);
          tmpUri = tmpUri.trim();
          if (tmpUri.endsWith("\"")) {
            tmpUri = tmpUri.substring(0, tmpUri.length() - 1);
            tmpUri = tmpUri.trim();
          }
        }
      }

      // A link that fails the check leaves refreshUri null, but the delay is still set. An
      // unparsable delay skips setRefresh entirely.
      try {
        // Check if the URI is malformed.
        if (XmlHelper.isGoodLink(tmpUri)) {
          refreshUri = parser.site.getAbsLink(tmpUri);
        }

        // Get seconds delay.
        refreshInSec = Integer.parseInt(tmpSec);

        // Set the refresh on site.
        parser.site.setRefresh(refreshInSec, refreshUri);
      } catch (NumberFormatException e) {
      } catch (Exception e) {
        Globals.handleTrap(e);
      }

    }

    // Look for character encoding.
    if (attrs[1] != null) {
      String contentLowerCase = attrs[1].toLowerCase();
      // The offset found in the lowercased copy is applied to the original value. 7 is the length
      // of "charset".
      int offset = contentLowerCase.indexOf("charset");
      if (offset >= 0) {
        String charset = attrs[1].substring(offset + 7);
        charset = charset.trim();
        // Drops the character after "charset", expected to be "=". For example, "text/html;
        // charset=UTF_8" ends up as "utf-8".
        charset = charset.substring(1);
        charset = charset.trim();
        offset = charset.indexOf(';');
        if (offset >= 0) {
          charset = charset.substring(0, offset);
          charset = charset.trim();
        }
        charset = charset.toLowerCase();

        // Replace underscores with hyphen.
        charset = StringHelper.underscoreToHyphen(charset);

        // Only update if the specified character set is different.
        if ((StringHelper.isNull(parser.site.getCharSet()) ||
             !charset.equals(parser.site.getCharSet().toLowerCase())) &&
            parser.site.updateCharSet(charset)) {
          // Returned true so we need to reload with new character set.
          throw new LoadException(LoadException.CAUSE_ENCODING_CHANGED, "Encoding changed: " + charset);
        }
      }
    }

    // A meta tag never yields a tag object.
    return null;
  }
}
