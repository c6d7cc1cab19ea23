/*
 * Counts running tasks so a caller can wait until all are done. Each task calls regist when it
 * starts and finish when it ends; join polls the count every 10 ms until it drops to zero or
 * below. interrupt resets the count to zero and clear stops join from waiting at all.
 */
package calnovan.view;

/**
 * 실행 중인 작업 수를 세고 모두 끝날 때까지 대기하는 그룹.
 */
public class ExecGroup {

	/**
	 * volatile so the polling join sees counts written by other threads under countLock.
	 */
	private volatile int activeCount = 0;
	/**
	 * Once clear sets this to false, nothing here sets it back, so every later join returns at
	 * once.
	 */
	private boolean accepting = true;
	private String name = null;
	
	private final Object countLock = new Object();

	private final Object finishLock = new Object();
	
	public ExecGroup(String name) {
		this.name = name;		
	}

	public String getName(){
		return name;
	}
	
	/**
	 * Return registered count.
	 */
	public int size(){
		synchronized(countLock){
			return activeCount;
		}	
	}
	
	public void interrupt() {
		synchronized(countLock){
			// Forces the count to zero so a waiting join ends on its next poll, even while tasks
			// are still registered.
			activeCount=0;
		}
		try{
			notifyAll();
		}catch(Exception e){
		}
	}
	
	public synchronized void join() {	
		while(this.accepting){
			synchronized(finishLock){
				if(activeCount<=0) return;
			}
			try{
				// Timed wait: join does not depend on a notification and rechecks at least every
				// 10 ms; wait also releases this object's monitor meanwhile.
				this.wait(10);
			}catch(java.lang.InterruptedException e){
			}	
			
		}
		
	}
	
	public void regist(){
		synchronized(countLock){
			activeCount++;
		}
		try{
			notifyAll();
		}catch(Exception e){
		}
	}
	
	public void finish(){
		synchronized(countLock){
			// Unbalanced finish calls can drive the count below zero; join treats any value of
			// zero or below as done.
			activeCount--;
		}
		try{
			notifyAll();
		}catch(Exception e){
		}
		
	}

	public void clear() {
		this.accepting = false;
		try{
			notifyAll();
		}catch(Exception e){
		}
	}

}
