package Segments;

import Main.Minuet;
import Main.Platform;
import Main.Preferences;

import Screens.ImgSubMenuScreen;

import Sites.WebConnector;
import Sites.XmlHelper;

import Tags.AreaTag;
import Tags.MapTag;

import Utils.ImgLoader;
import Utils.Triggerable;

import Views.HorizontalScrollBar;
import Views.Key;
import Views.Pointer;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image in a page, or a whole image document. The image is the icon, drawn across numSubSegs
 * rows; MainSection.appendAgain lays out the rows again whenever the icon changes. The text, drawn
 * beside the icon, is the alt text or the loading message.
 */
public final class ImgSegment extends Segment {

  public String uri;
  public MapTag mapTag;
  /** True while the icon is a scaled-down copy of the image. */
  public boolean isFitted;
  /** Set before an unfitted load: that load centres the image instead of showing its left edge. */
  public boolean autoTranslate;
  /** Horizontal offset of the image, 0 or less; HorizontalScrollBar sets it too. */
  public int translateX;
  public int loadId;
  public boolean loading;
  public boolean toLoadFitted;
  /** The icon shown before the current load, restored when the load fails. */
  public Image tmpImage;
  public boolean imgLoaded;

  private String alt;
  private Triggerable client;
  private HorizontalScrollBar hsb;
  // Where the last paint put the top left corner of the image's rows.
  private int paintX, paintY;

  /**
   * An img in a page. Appends itself, then asks the image loader for the image unless images are
   * loaded by hand.
   */
  public ImgSegment(View view, String uri, String alt) {
    super(view, null, Font.getFont(Preferences.scheme.fontFace,
        Preferences.scheme.imgTalkbackFontStyle, Preferences.fontSize),
        Preferences.scheme.imgTalkbackColor);
    this.uri = uri;
    this.alt = alt;
    icon = Minuet.imgIcon;
    loadId = mainSection.loadId;
    // Appended without text, so a long alt text does not wrap into rows that appendAgain drops.
    mainSection.append(this);
    text = alt;
    if (Preferences.loadImageMode != Preferences.LOAD_IMAGE_MANUAL && uri != null) {
      ImgLoader imgLdr = ImgLoader.getInstance();
      if (imgLdr != null) imgLdr.loadAndAppendImage(this, Preferences.autoFitImage);
    }
  }

  /**
   * An image document: reads the image from the open connection and appends itself.
   */
  public ImgSegment(View view, WebConnector webConn) {
    super(view, null, Font.getFont(Preferences.scheme.fontFace,
        Preferences.scheme.imgTalkbackFontStyle, Preferences.fontSize),
        Preferences.scheme.imgTalkbackColor);
    uri = webConn.getUri();
    loadId = mainSection.loadId;
    Image img = XmlHelper.getImage(webConn);
    if (img != null) {
      show(img, Preferences.autoFitImage);
    } else {
      icon = Minuet.brokenImgIcon;
    }
    mainSection.append(this);
    mainSection.appendAgain(this);
    Minuet.processRedraw(view);
  }

  /**
   * A copy of src for another view. It does not append itself, but its numSubSegs is set.
   */
  public ImgSegment(View view, ImgSegment src) {
    super(view, null, src.font, src.color);
    uri = src.uri;
    alt = src.alt;
    icon = src.icon;
    isFitted = src.isFitted;
    imgLoaded = src.imgLoaded;
    loadId = mainSection.loadId;
    numSubSegs = (getMaxContentHeight() - 1) / font.getHeight() + 1;
  }

  public void setClient(Triggerable client) {
    this.client = client;
  }

  public boolean isSelectable() {
    return client != null || mapTag != null;
  }

  /**
   * Runs on the image loader's thread: fetches the image, shows it, and lays out the rows again.
   */
  public void load() {
    Image img = XmlHelper.getImage(uri);
    if (img != null) {
      show(img, toLoadFitted);
    } else if (tmpImage != null && tmpImage != Minuet.imgIcon && tmpImage != Minuet.brokenImgIcon) {
      // Keep the image shown before.
      icon = tmpImage;
      text = null;
      imgLoaded = true;
    } else {
      icon = Minuet.brokenImgIcon;
      text = alt;
    }
    tmpImage = null;
    // appendAgain makes new rows but does not unlink the old ones.
    nextDitto = null;
    mainSection.appendAgain(this);
  }

  /**
   * Shows img, scaled down to the width available when fitted is asked. Map images are not
   * scaled, as their area coordinates are in image pixels.
   */
  private void show(Image img, boolean fitted) {
    int w = mainSection.getContentWidthMin();
    isFitted = fitted && mapTag == null && img.getWidth() > w;
    if (isFitted) {
      int iw = img.getWidth();
      int ih = img.getHeight();
      int h = ih * w / iw;
      if (h < 1) h = 1;
      int[] src = new int[iw * ih];
      img.getRGB(src, 0, iw, 0, 0, iw, ih);
      int[] dst = new int[w * h];
      for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
          dst[y * w + x] = src[(y * ih / h) * iw + x * iw / w];
        }
      }
      src = null;
      img = Image.createRGBImage(dst, w, h, true);
    }
    icon = img;
    text = null;
    imgLoaded = true;
    translateX = autoTranslate ? (mainSection.getContentWidth() - img.getWidth()) / 2 : 0;
    if (translateX > 0) translateX = 0;
    autoTranslate = false;
  }

  private boolean isWide() {
    return icon != null && icon.getWidth() > mainSection.getContentWidth();
  }

  public int getMaxContentHeight() {
    int h = 0;
    if (icon != null) {
      h = icon.getHeight();
      if (isWide()) h += Preferences.scheme.scrollBarThickness;
    }
    return Math.max(h, font.getHeight());
  }

  public void paint(Graphics g, int winPosX, int winPosY, boolean highlighted) {
    if (repaintedForeground) return;
    repaintedForeground = true;
    paintX = winPosX;
    paintY = winPosY;
    int x = winPosX;
    if (icon != null) {
      int cw = mainSection.getContentWidth();
      int clipX = g.getClipX(), clipY = g.getClipY();
      int clipW = g.getClipWidth(), clipH = g.getClipHeight();
      g.clipRect(winPosX, winPosY, cw, getSegmentHeight());
      int ix = winPosX + translateX;
      g.drawImage(icon, ix, winPosY, 0);
      AreaTag at = mapTag == null ? null : mapTag.getCurrArea();
      if (highlighted && at != null) {
        int[] c = at.attrCoords;
        g.setColor(Preferences.scheme.hilightSelectableColor);
        // An area with too few coords for its shape, or an odd last one, draws no more than it has.
        if (at.attrShape.startsWith("circ")) {
          if (c.length >= 3) g.drawArc(ix + c[0] - c[2], winPosY + c[1] - c[2], 2 * c[2], 2 * c[2], 0, 360);
        } else if (at.attrShape.startsWith("poly")) {
          for (int i = 0; i + 1 < c.length; i += 2) {
            int j = (i + 2) % (c.length - c.length % 2);
            g.drawLine(ix + c[i], winPosY + c[i + 1], ix + c[j], winPosY + c[j + 1]);
          }
        } else if (c.length >= 4) {
          g.drawRect(ix + c[0], winPosY + c[1], c[2] - c[0], c[3] - c[1]);
        }
      }
      g.setClip(clipX, clipY, clipW, clipH);
      if (isWide()) {
        int t = Preferences.scheme.scrollBarThickness;
        if (hsb == null) {
          hsb = new HorizontalScrollBar(this, 0, 0, cw, t, icon.getWidth(), cw, 0);
        }
        hsb.move(winPosX, winPosY + icon.getHeight());
        hsb.resize(cw, t);
        hsb.setFullLength(icon.getWidth());
        hsb.setWinLength(cw);
        hsb.setPosition(-translateX);
        hsb.redraw(g);
      }
      x += icon.getWidth() + Preferences.scheme.gapSize;
    }
    if (text != null) {
      g.setFont(font);
      g.setColor(color);
      g.drawString(text, x, winPosY, 0);
    }
  }

  public boolean handleKeyPress(Key key) {
    if (key.action != Canvas.LEFT && key.action != Canvas.RIGHT) return false;
    if (mapTag != null && mapTag.getCurrArea() != null) {
      // Steps through the areas, but not past either end, so the keys can leave the image.
      int from = mapTag.getCurrArea().index;
      if (key.action == Canvas.LEFT) {
        if (from == 0) return false;
        mapTag.gotoPrevArea();
      } else {
        mapTag.gotoNextArea();
        if (mapTag.getCurrArea().index == 0) {
          mapTag.gotoPrevArea();
          return false;
        }
      }
      AreaTag at = mapTag.getCurrArea();
      int segH = Preferences.scheme.segmentHeight;
      mainSection.makeVisible(displayIndex + at.getMinY() / segH, displayIndex + at.getMaxY() / segH);
      return true;
    }
    if (!isWide()) return false;
    int old = translateX;
    int step = mainSection.getContentWidth() / 2;
    translateX += key.action == Canvas.LEFT ? step : -step;
    int min = mainSection.getContentWidth() - icon.getWidth();
    if (translateX < min) translateX = min;
    if (translateX > 0) translateX = 0;
    return translateX != old;
  }

  public boolean handleKeyPressRelease(Key key) {
    if (key.action != Canvas.FIRE) return false;
    if (mapTag != null && mapTag.getCurrArea() != null) {
      mapTag.select();
    } else if (client != null) {
      client.trigger(this);
    } else if (!imgLoaded && !loading && uri != null) {
      ImgLoader imgLdr = ImgLoader.getInstance();
      if (imgLdr == null) return false;
      imgLdr.loadAndAppendImage(this, Preferences.autoFitImage);
    } else {
      return false;
    }
    return true;
  }

  public boolean handleKeyHeldDown(Key key) {
    if (!Platform.isEnterKey(key) || uri == null) return false;
    Minuet.showNewScreen(new ImgSubMenuScreen(this));
    return true;
  }

  /**
   * ptr is relative to the section. A press on the scroll bar goes to the bar, which wants
   * pointers relative to the view; a press on an area of a map makes it the current area.
   */
  public boolean handlePointerPress(Pointer ptr) {
    if (hsb != null && isWide() && hsb.isInside(ptr)) {
      Pointer o = mainSection.translatePointerNoClipping(new Pointer(0, 0));
      return hsb.handlePointerPress(new Pointer(ptr.x - o.x, ptr.y - o.y));
    }
    if (mapTag != null) {
      AreaTag at = mapTag.getAreaTag(ptr.x - paintX - translateX, ptr.y - paintY);
      if (at != null) {
        mapTag.setCurrArea(at);
        return true;
      }
    }
    return false;
  }
}
