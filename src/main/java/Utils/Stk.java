package Utils;

/**
 * This class is contains functionality for a simple, fast stack.
 */
public class Stk
{
	//---------------------------------------------------------------------------
	// Constants.
	//---------------------------------------------------------------------------
	
	// Initial capacity of the stack.
	private final static int INITIAL_CAPACITY = 16;
	
	
	//---------------------------------------------------------------------------
	// Member variables.
	//---------------------------------------------------------------------------
	
	// The stack storage.
	private Object elements[];
	
	// The capacity for the stack storage.
	private int capacity = INITIAL_CAPACITY;
	
	// The next available slot.
	private int nextFreeIndex;
	
	
	//---------------------------------------------------------------------------
	// Constructor.
	//---------------------------------------------------------------------------
	
	/**
	 * Creates an empty stack.
	 */
	public Stk()
	{
		// Initialize using the initial capacity constant.
		elements = new Object[capacity];
		nextFreeIndex = 0;
	}
	
	
	//---------------------------------------------------------------------------
	// Interface methods.
	//---------------------------------------------------------------------------
	
	/**
	 * Removes all elements on the stack.
	 */
	public void removeAllElements() 
	{
		synchronized (this)
		{
			capacity = INITIAL_CAPACITY;
			elements = new Object[capacity];
			nextFreeIndex = 0;
		}
	}

	
	/**
	 * Pushes an object onto the top of the stack.
	 */
	public void push(Object obj) 
	{
 		synchronized (this)
		{
			// Add the object to the stack.
			elements[nextFreeIndex] = obj;
			
			// Increment the next free index for the next element to be added to stack.
			nextFreeIndex++;
			
			// If we've filled entire array, the next free index will equal the
			// stack's capacity.  In that case, we need to double the stack size.
			if (nextFreeIndex >= capacity)
			{
				// Allocate a new array double the size of the current one.
				Object[] newElements = new Object[capacity * 2];
				
				// Copy the entire array to the new array.
				System.arraycopy(elements, 0, newElements, 0, capacity);
				
				// Switch arrays.
				elements = newElements;
				
				// Double the capacity.
				capacity = capacity * 2;
			}
		}
	}
	
	
	/**
	 * Returns the top object from the stack, but does not lift it off. 
	 */
	public Object peek() 
	{
		// Return object.
		Object topObj = null;
		
		// Only process request is stack has objects.
		synchronized (this)
		{
			if (nextFreeIndex > 0)
			{
				// Get top element.
				topObj = elements[nextFreeIndex - 1];
			}
		}
		
		return topObj;
	}
	

	/**
	 * Pops an object off the top of the stack.
	 */
	public Object pop() 
	{
		// Return object.
		Object topObj = null;
		
		// Only process request is stack has objects.
		synchronized (this)
		{
			if (nextFreeIndex > 0)
			{
				// Get top element.
				nextFreeIndex--;
				topObj = elements[nextFreeIndex];

				// Set top to null to allow garbage collection if needed.
				elements[nextFreeIndex] = null;
			}
		}
		
		return topObj;
	}

	
	/**
	 * Returns the number of objects on the stack.
	 */
	public int size() 
	{
		int stkSize;
		
		synchronized (this)
		{
			stkSize = nextFreeIndex;
		}
		
		return stkSize;
	}

	
	/**
	 * Returns the bottom-most object from the stack, lifting it off. 
	 */
	public Object popBottom() 
	{
		// Return object.
		Object topObj = null;
		
		// Only process request is stack has objects.
		synchronized (this)
		{
			if (nextFreeIndex > 0)
			{
				// Get first element.
				topObj = elements[0];
				
				// Move all segments down.
				for (int i = 0; i < nextFreeIndex; i++)
				{
					elements[i] = elements[i + 1];
				}
				
				// Decrement size.
				nextFreeIndex--;
			}
		}
		
		return topObj;
	}
	

	/**
	 * Returns an ordered array of the stk.
	 */
	public Object[] getArray() 
	{
		Object[] objArray = null;
		
		// Only process request is stack has objects.
		synchronized (this)
		{
			if (nextFreeIndex > 0)
			{
				// Create new array. 
				objArray = new Object[nextFreeIndex];
				
				// Copy all elements.
				for (int i = 0; i < nextFreeIndex; i++)
				{
					objArray[i] = elements[i];
				}
			}
		}
		
		return objArray;
	}
	
	
	/**
	 * Removes an object from middle of stk.
	 */
	public Object remove(int pos) 
	{
		// Return value.
		Object obj = null;
		
		// Only process request if stk has objects.
		synchronized (this)
		{
			if (pos >= 0)
			{
				if (nextFreeIndex > pos)
				{
					// Remember object.
					obj = elements[pos];
					
					// Shift.
					if (pos < nextFreeIndex - 1)
					{
						for (int i = pos; i < nextFreeIndex - 1; i++)
						{
							elements[i] = elements[i + 1];
						}
					}
					
					// Decrement.
					nextFreeIndex--;
					
					// Gc.
					elements[nextFreeIndex] = null;
				}
			}
		}
		
		return obj;
	}
}
