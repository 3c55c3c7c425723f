package Utils;

/**
 * A concurrency-safe implementation of the storage queue data structure.
 */
public class Queue
{
	//---------------------------------------------------------------------------
	// Constants.
	//---------------------------------------------------------------------------
	
	// Initial capacity of the queue.
	private final static int INITIAL_CAPACITY = 16;
	
	
	//---------------------------------------------------------------------------
	// Member variables.
	//---------------------------------------------------------------------------
	
	// The queue storage.
	private Object elements[];

	// The capacity for the queue storage.
	private int capacity = INITIAL_CAPACITY;

	// The index indicating where to get the next object.
	private int getIndex; 

	// The index indicating where to put the next object from the top of the queue.
	private int putIndex; 

	// The number of elements in queue.
	private int numInQueue;
	
	
	//---------------------------------------------------------------------------
	// Constructor.
	//---------------------------------------------------------------------------
	
	/**
	 * Creates an empty queue.
	 */
	public Queue() 
	{
		// Initialize using the initial capacity constant.
		elements = new Object[capacity];
		getIndex = 0;
		putIndex = 0;
		numInQueue = 0;
	}

	
	//---------------------------------------------------------------------------
	// Interface methods.
	//---------------------------------------------------------------------------
	
	/**
	 * Inserts an object on the queue where it will wait to be received. 
	 * This method increase the size of the queue as necessary.
	 * 
	 * @param obj Object to be sent.
	 */
	public void send(Object obj) 
	{
		synchronized (this)
		{
			// Add the object to the end of the queue.
			elements[putIndex] = obj;
			
			// Increase the size of the queue.
			numInQueue++;
			
			// Increment the putIndex for the next element to be added to queue.
			putIndex++;
			
			// Loop index if needed.
			if (putIndex >= capacity)
				putIndex = 0;
			
			// If we've filled entire array, the put index will equal the get index.
			// In that case, we need to double the queue size.
			if (numInQueue >= capacity)
			{
				// Allocate a new array double the size of the current one.
				Object[] newElements = new Object[capacity * 2];
				
				// Copy the entire array to the new array in such a way that the 
				// get and put indices stay the same.
				System.arraycopy(elements, 0, newElements, 0, putIndex);
				System.arraycopy(elements, putIndex, 
					newElements, putIndex + capacity, capacity - putIndex);
				
				// Switch arrays.
				elements = newElements;
				
				// Update the get index (since we inserted a space between the put 
				// index and the get index).
				getIndex += capacity;
				
				// Double the capacity.
				capacity = capacity * 2;
			}
			
			// Notify anyone waiting for a nonempty queue.
			notify();
		}
	}

	/**
	 * Attempts to receive an object from the queue.  If the queue is empty, 
	 * the method simply returns null.
	 */
	public Object tryReceive() 
	{
		// Return object.
		Object obj = null;
		
		// Only process request is queue has objects.
		synchronized (this)
		{
			if (numInQueue > 0)
			{
				// Get object.
				obj = elements[getIndex];
				
				// Set entry to null to allow garbage collection if needed.
				elements[getIndex] = null;

				// Increment the get index for the next element to be got from queue.
				getIndex++;
				
				// Loop index if needed.
				if (getIndex >= capacity)
					getIndex = 0;
				
				// Decrease size.
				numInQueue--;
			}
		}
		
		return obj;
	}

	
	/**
	 * Returns the number of objects on the queue.
	 */
	public int size() 
	{
		int queueSize;
		
		synchronized (this)
		{
			queueSize = numInQueue;
		}
		
		return queueSize;
	}

	
	/**
	 * Returns the top object in the queue without removing it from the queue.
	 */
	public Object peek() 
	{
		// Return object.
		Object obj = null;
		
		// Only process request is queue has objects.
		synchronized (this)
		{
			if (numInQueue > 0)
			{
				// Get element.
				obj = elements[getIndex];
			}
		}
		
		return obj;
	}
	
	
	/**
	 * A blocking call to receive an object on the queue.
	 */
	public Object receive() 
	{
		synchronized(this)
		{
			// Wait until there is an object ready.
			try
			{
				while (numInQueue <= 0)
				{
					wait(); 	
				}
			}
			catch (Exception e)
			{
			}
			
			return tryReceive();
		}
	}
}
