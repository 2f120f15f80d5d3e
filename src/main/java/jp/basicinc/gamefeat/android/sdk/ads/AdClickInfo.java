/*
 * Immutable holder for the four identifiers of one clicked ad. They are set once in the
 * constructor and read back through getters; IconBindRunnable fills the last two with empty
 * strings.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

/**
 * クリックされた広告の課金情報です。
 */
public final class AdClickInfo {

	private final String pid;
	private final String adId;
	private final String designId;
	private final String btnId;

	/** コンストラクタ */
	public AdClickInfo(String pid, String adId, String designId, String btnId) {
		this.pid = pid;
		this.adId = adId;
		this.designId = designId;
		this.btnId = btnId;
	}

	public final String getPid() {
		return pid;
	}

	public final String getAdId() {
		return adId;
	}

	public final String getDesignId() {
		return designId;
	}

	public final String getBtnId() {
		return btnId;
	}
}
