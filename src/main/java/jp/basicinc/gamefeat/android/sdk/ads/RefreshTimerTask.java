/*
 * Fires on the Timer thread and passes the refresh to manager.handler so binding runs on the
 * handler's thread; restartTimer creates the handler before scheduling.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import java.util.TimerTask;

/**
 * 広告の更新タイマー用のタスククラスです。
 * タイマー発火に伴い、handlerを通してIconRefreshRunnableを起動します。
 */
final class RefreshTimerTask extends TimerTask {

	final AdManager manager;
	
	/** コンストラクタ */
	RefreshTimerTask(AdManager manager) {
		super();
		this.manager = manager;
	}
		
	@Override
	public final void run() {
		manager.handler.post(new IconRefreshRunnable(this));
	}
}
