/*
 * Enum with one constant that holds the offer-wall page URL and returns it from getUrl.
 */
package jp.basicinc.gamefeat.android.sdk.config;

/**
 * GameFeatボタンから開くページのURLです。
 */
public enum ApiEndpoint {
	/** オファーウォール */
	DEFAULT("https://www.gamefeat.net/api/v1/offerWall");

	private final String url;

	ApiEndpoint(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}
}
