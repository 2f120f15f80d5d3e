/*
 * Holds fixed Japanese and English screen text as public static arrays and has no methods.
 * Bracketed tokens such as 【OKIKAE】, 【CLEARTIME】, 【1stCLEARTIME】 and 【STAGENAME】 are stored
 * literally and are not filled in here. messages, stageFlags and labels each have 13 entries.
 */
package jp.co.cymevan.henri;

public final class MessageTable {
	/**
	 * Each inner array is one multi-line dialog body. Blank strings are kept as spacing lines, so
	 * removing them shifts every later line up.
	 */
	public static final String[][] messages = {
	{
	"Henri-ｱﾝﾘ-のダウンロードを"
	,"ありがとうございます！"
	,"お礼にプラクティスモードを"
	,"一度のみ無料で遊べるようにしております。"
	,"是非お楽しみください！！"
},
	
	{
	"×99の状態でゲームを開始できるモードです。"
	,"一度のみ無料で遊べます。"
	,""
	,""
	,""
	,""
	,"※プラクティスモードに"
	,"　タイムの計測はありません。"
	
},

	{
	"【星】【経験値】です。"
	,"一定値貯めると【ハ】の最大数が増加します。"
	,"次の【ハ】の増加は【星】【OKIKAE】です。"
},

	{
	"【ハ】は時間経過で回復します。"
	,"時間での回復を待たずに"
	,"現在の最大数【OKIKAE】コまで回復しますか？"
},
	
	{
	"残機×99の状態でゲームを開始できる"
	,"『プラクティスモード』を解放できます。"
	,"※プラクティスモードに"
	,"　タイムの計測はありません。"
},
	
	{
	"君はクリアできるかな？"
	,"難易度激ムズのモードを解放できます。"
	,"※『チャレンジモード』をクリアすることでも"
	,"　解放できます。"
	,""
},
	{
	""
},
	{ "君はクリアできるかな？"
	,"激ムズステージが楽しめる" 
	,"クレイジーモードを開発中！"
	,"アップデートをお楽しみに！！"
	,"※『クレイジーモード』は"
	,"　アップデート後にご購入いただくか、"
	,"　もしくは『チャレンジモード』を一度でも"
	,"　クリアしていると無料で解放されます。"
},
{""
,"【ハ】の最大数が【OKIKAE】コになりました。"
,"【ハ】が全回復しました！"
,""
},
	{""
,"【ハ】は時間経過で回復します。"
,""
,"現在ハートは満タンです。"
},

	{"購入情報の更新を行ないます"
,""
,"よろしいでしょうか"
},
	{"サンプルスタジオ公式サイトへ移動します。"
,"ブラウザを起動します。"
,"よろしいですか？"
},
	{"CharangeMode、CrazyModeは"
,"GAME SERVICESのリーダーボードに"
,"対応しています。"
,"最速クリアタイムで"
,"ランキング上位を目指しましょう！"
}	
};
	
	/**
	 * Each flag equals the number of non-empty strings in the labels entry at the same index. For
	 * example, index 1 is 2 for 無料で and 遊ぶ, index 3 is 1 for 回復する, index 10 is 1 for はい plus a
	 * blank, and index 0 is 0 with both strings empty.
	 */
	public static final int[] stageFlags = {
			0, 2,
			0,
			1,
			1,
			1,
			0,
			0,
			0, 0,
			1,
			1, 0			
	};
	
	/**
	 * Entries have either one or two elements, so code reading them cannot assume a fixed length.
	 */
	public static final String[][] labels = {
			{
			"",""
			},
			{
			"無料で", "遊ぶ"
			},
			{
			"",""
			},
			{
				"回復する"
			},
			{
				"購入"
			},
			{
				"購入"
			},
			{
			"",""
			},
			{
			"",""
			},
			{
			"",""
			},
			{
			"",""
			},
			{
				"はい", ""
			},
			{
				"開く", ""
			},
			{
			"",""
			}
	};

	public static final String[] unlockNotices = {
"プラクティスモードが解禁されました"
		,"残機がMAXまで回復しました"
		,"クレイジーモードが解禁されました"
	};
	
	public static final String[] menuOptions = {
			"タイトルに戻る"
				,"続ける"
				,"オプション"
			};

		/**
		 * Entries come in pairs of clear text followed by game-over text: 0 and 1, 2 and 3, 4 and
		 * 5. The practice clear keeps the 14-line layout of the other clears but leaves the time
		 * lines blank.
		 */
		public static final String[][] endingTexts = { 
		{
			""
			,"CHALLANGE MODE CLEAR!"
			,""
			, "CLEAR TIME"
			, "【CLEARTIME】"
			, ""
			, "(1st STAGE LAP 【1stCLEARTIME】)"
			, "(2nd STAGE LAP 【2ndCLEARTIME】)"
			, "(3rd STAGE LAP 【3rdCLEARTIME】)"
			, "(4th STAGE LAP 【4thCLEARTIME】)"
			, ""
			, "THANK YOU FOR PLAYING!"
			, ""
			, "-sample studio-"
		},
		{
			"【STAGENAME】"
			, "GAME OVER"
			, ""
			, "(1st STAGE LAP 【1stCLEARTIME】)"
			, "(2nd STAGE LAP 【2ndCLEARTIME】)"
			, "(3rd STAGE LAP 【3rdCLEARTIME】)"
			, "(4th STAGE LAP 【4thCLEARTIME】)"
		},
		{	
			"",
			"PRACTICE MODE CLEAR!",
			"",
			"",
			"",
			"",
			"",
			"",
			"", 
			"", 
			"",
			"THANK YOU FOR PLAYING!",
			"",
			"-sample studio-"
		},
		{
			"【STAGENAME】"
			, "GAME OVER"
	},
		{		
			""
			, "CRAZY MODE CLEAR!!"
			, ""
			, "CLEAR TIME"
			, "【CLEARTIME】"
			, ""
			, "(1st STAGE LAP 【1stCLEARTIME】)"
			, "(2nd STAGE LAP 【2ndCLEARTIME】)"
			, "(3rd STAGE LAP 【3rdCLEARTIME】)"
			, "(4th STAGE LAP 【4thCLEARTIME】)"
			, ""
			, "THANK YOU FOR PLAYING!"
			, ""
			, "-sample studio-"
		},
		{
			"【STAGENAME】"
			, "GAME OVER"
			, ""
			, "(1st STAGE LAP 【1stCLEARTIME】)"
			, "(2nd STAGE LAP 【2ndCLEARTIME】)"
			, "(3rd STAGE LAP 【3rdCLEARTIME】)"
			, "(4th STAGE LAP 【4thCLEARTIME】)"
		}
	};
}
