/*
 * Buffers outgoing messages in a bounded in-memory queue and moves them into the database on one
 * background task. enqueue starts SaveTask on first use, guarded by the volatile isRunning flag,
 * and queues each message while fewer than MAX are waiting. Beyond that limit, each message is
 * written to the database at once on the thread pool and a fatal error is reported. SaveTask loops
 * on getAllQueueMessage, which blocks for one message, drains the rest as a batch and passes it
 * through FillSid before DBManager.saveMessages. If the task throws, it clears isRunning, so the
 * next enqueue starts a new task.
 */
package com.ctrip.ubt.mobilev2.collect;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.store.DBManagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Collector {
	private static final                       String                     LOG_TAG    = "UBTMobileAgent-Collector";
	private volatile static boolean       isRunning = false;
	private static final                       int                        MAX_CAPACITY = 300;
	/**
	 * Read once at class load and never re-read, so later config updates do not resize the queue;
	 * it is 300 when the config lookup throws.
	 */
	private static final                       int                        MAX = getQueueMaxMsgs();

	private static int getQueueMaxMsgs() {
		int queueMaxMsgCfg = MAX_CAPACITY;
		try {
			// MAX_CAPACITY is passed to getConfigInt as its fallback as well as preset here, so
			// both paths start from 300.
			queueMaxMsgCfg = DispatcherContext.getInstance().getConfigInt("LOCALQUEUE_MAXMESSAGES", MAX_CAPACITY);
		} catch (Exception e) {
			LogCatUtil.e(LOG_TAG, "QUEUE_MAX_MESSAGES config info cannot got.");
		}
		return queueMaxMsgCfg;
	}

	private LinkedBlockingQueue<Message>  mCacheList;

	private Collector() {
		super();
		// Capacity is MAX + 1, so with the default of 300 the queue can hold 301 messages, while
		// enqueue stops offering once 300 are waiting.
		mCacheList = new LinkedBlockingQueue<Message>(MAX + 1);
	}

	/**
	 * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
	 * initialization yields a single instance even under concurrent first calls.
	 */
	private static class CollectorHolder {
		private final static Collector INSTANCE = new Collector();
	}

	public static Collector getInstance() {
		return CollectorHolder.INSTANCE;
	}

	/**
	 * 将一条消息保存到缓冲链表
	 * 
	 * @param message
	 *            要保存的消息
	 */
	public void enqueue(final Message message) {
		// Double-checked start: isRunning is set under the lock before the task is started, so
		// only one task is started at a time.
		if (!isRunning) {
			//保证只启动一个保存线程
			synchronized (Collector.this) {
				if (!isRunning) {
					isRunning = true;
					UBTThreadPool.execute(new SaveTask(), true);
				}
			}
		}

		// A null message can still start the save task but is never queued.
		if (message != null) {
			// With MAX = 300, a message arriving while 299 are queued is offered, and one arriving
			// at 300 takes the direct-save branch below.
			if (mCacheList.size() < MAX) {
				mCacheList.offer(message);
			} else {
				
				// 如果缓冲队列满则直接将该消息保存到数据库
				UBTThreadPool.execute(new Runnable() {
					
					@Override
					public void run() {
						List<Message> l = new ArrayList<Message>();
						l.add(message);
						DBManager.saveMessages(FillSid.fillSid(l));
						// ErrorHandler drops a fatal error already sent with the same domain and
						// message, so repeated overflows normally report once until its set is
						// cleared.
						ErrorHandler.getInstance().sendFatalErrors(
								new com.ctrip.ubt.mobilev2.common.Error("$.error.default", "localQueue overflow save to db", null));
					}
				});
				LogCatUtil.i(LOG_TAG, "localQueue overflow,then save to db.");
			}
		}
	}

	/**
	 * Builds one batch for SaveTask: it waits for at least one message, then takes up to MAX more
	 * and returns them sorted and sequence-numbered by FillSid.
	 */
	public List<Message> getAllQueueMessage() {
		List<Message> allMessage = new ArrayList<Message>(MAX + 1);
		List<Message> sid = null;
		try {
			// take blocks until a message exists, which keeps the save loop idle instead of
			// spinning on an empty queue.
			Message message = mCacheList.take();
			if (message != null) {
				allMessage.add(message);
			}
		} catch (InterruptedException e) {
			// On interruption the method returns null without draining anything.
			return sid;
		}

		if (!this.mCacheList.isEmpty()) {
			// drainTo moves at most MAX further messages, so a batch holds at most MAX + 1; with
			// 450 queued and MAX 300, it takes 1 + 300 and leaves 149.
			mCacheList.drainTo(allMessage, MAX);
		}

		sid = FillSid.fillSid(allMessage);
		return sid;
	}
	
	private void dequeue(List<Message> allMessage) {
		dequeue(allMessage, MAX);
	}
	
	/**
	 * Clears the list first, so it ends up holding only up to maxSize messages freshly moved from
	 * the queue.
	 */
	private void dequeue(List<Message> allMessage, int maxSize) {
		if(allMessage != null) {
			allMessage.clear();
		}
		if (!this.mCacheList.isEmpty()) {
			mCacheList.drainTo(allMessage, maxSize);
		}
	}

	// ------------------------------------- 缓冲链表的工作线程相关方法 ---------------------------------------
	private class SaveTask implements Runnable {
		/**
		 * Loops until an exception ends it, then logs the error and resets isRunning so enqueue
		 * can start a replacement.
		 */
		@Override
		public void run() {
			try {
				for (;;) {
					isRunning = true;
					
					// When the database helper reports full, no batch is taken, so messages stay
					// in the queue until space is reported again.
					if(!DBManagerHelper.getInstance().getDBIsFull()) {
						DBManager.saveMessages(getAllQueueMessage());
					}
				}
			} catch (Exception e) {
				isRunning = false;
				ErrorHandler.getInstance().logError(new com.ctrip.ubt.mobilev2.common.Error("$.error.default", "SaveTask Exception", e));
				LogCatUtil.e(LOG_TAG, e.getMessage(), e);
			}
		}
	}
}
