/*
 * When run, binds one icon ad to a GameFeatIconView and gives the view a click action. On click,
 * the action marks the view as selected in AdManager and stores a conversion whose prefix depends
 * on whether linkType is "url". It then sets the report type and opens either the redirect URL or
 * the market page, passing an AdClickInfo built from the package name and ad key.
 */
package jp.basicinc.gamefeat.android.sdk.ads;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;

/**
 * アイコン広告をGameFeatIconViewにバインドするクラスです。
 * クリック時はコンバージョンを保存し、クリックをリポートして、マーケットかリダイレクト先を開きます。
 */
final class IconBindRunnable implements Runnable {

	final AdManager manager;
	final GameFeatIconView iconView;
	private final String imgUrl;
	private final String redirectUrl;
	private final String linkType;
	private final String appName;
	private final String packageName;
	private final String adKey;

	/** コンストラクタ */
	IconBindRunnable(AdManager manager, GameFeatIconView iconView, String imgUrl, String redirectUrl, String linkType, String appName, String packageName, String adKey) {
		this.manager = manager;
		this.iconView = iconView;
		this.imgUrl = imgUrl;
		this.redirectUrl = redirectUrl;
		this.linkType = linkType;
		this.appName = appName;
		this.packageName = packageName;
		this.adKey = adKey;
	}

	@Override
	public final void run() {
		iconView.bind(imgUrl, appName, new Runnable() {
			@Override
			public void run() {
				manager.selectIcon(iconView);
				// Any linkType other than exactly "url" is treated as a market link.
				boolean isUrl = linkType.equals("url");
				manager.trackConversion(packageName, adKey, isUrl ? "ad_url_" : "ad_icon_");
				manager.setReportUrlType(linkType);
				AdClickInfo clickInfo = new AdClickInfo(packageName, adKey, "", "");
				if (isUrl) {
					manager.openRedirect(iconView.getContext(), clickInfo, redirectUrl);
				} else {
					manager.openMarket(iconView.getContext(), clickInfo);
				}
			}
		});
	}
}
