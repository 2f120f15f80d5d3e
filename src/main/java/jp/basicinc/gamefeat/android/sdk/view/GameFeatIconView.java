/*
 * A vertical layout with an image above a name; it shows one icon ad and runs a click action.
 * Every view registers itself with AdManager in its constructor. bind sets the name and the action
 * at once, then loads the bitmap on a background AsyncTask and shows it on the main thread. A
 * click runs the action directly, or only after OK in a confirmation dialog, and does nothing
 * while no action is bound.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import jp.basicinc.gamefeat.android.sdk.ads.AdManager;

/**
 * アイコン広告を表示するビューです。作成時にAdManagerへ登録されます。
 */
public final class GameFeatIconView extends LinearLayout {

	private final ImageView iconImage;
	private final TextView nameText;
	private Boolean popupEnabled = true;
	private String appName = "";
	private Runnable clickAction = null;

	/** コンストラクタ */
	public GameFeatIconView(Context context) {
		this(context, null);
	}

	/** レイアウトから作成する際のコンストラクタ */
	public GameFeatIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		iconImage = new ImageView(context);
		nameText = new TextView(context);
		addView(iconImage);
		addView(nameText);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onIconClick();
			}
		});
		// Registration happens for every construction path, including inflation from XML, because
		// the one-argument constructor delegates here.
		AdManager.getInstance(context).addIconView(this);
	}

	/** 表示中の広告を消します。 */
	public final void reset() {
		iconImage.setImageDrawable(null);
		nameText.setText("");
		appName = "";
		clickAction = null;
	}

	/** クリック時に確認ダイアログを表示するかどうかを設定します。 */
	public final void setPopupEnabled(Boolean popupEnabled) {
		this.popupEnabled = popupEnabled;
	}

	/** 広告を表示し、クリック時の処理を設定します。画像はimgUrlから読み込みます。 */
	public final void bind(String imgUrl, String appName, Runnable clickAction) {
		this.appName = appName;
		this.clickAction = clickAction;
		nameText.setText(appName);
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				try (InputStream in = new URL(urls[0]).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					// A failed download or decode gives a null bitmap, which clears the image
					// instead of leaving the previous ad's picture.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				iconImage.setImageBitmap(image);
			}
		}.execute(imgUrl);
	}

	private void onIconClick() {
		// Copied to a final local so the dialog's OK runs the action bound at click time, even if
		// reset or bind replaces the field before OK is tapped.
		final Runnable action = clickAction;
		if (action == null) {
			return;
		}
		if (!popupEnabled) {
			action.run();
			return;
		}
		new AlertDialog.Builder(getContext())
				.setMessage(appName + " を開きますか？")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						action.run();
					}
				})
				.setNegativeButton("キャンセル", null)
				.show();
	}
}
