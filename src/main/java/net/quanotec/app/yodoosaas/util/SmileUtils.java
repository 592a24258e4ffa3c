/*
 * Replaces emoticon text in a Spannable with image spans. Each key in the shared emoticons map is
 * a literal-text Pattern, and its value is a drawable resource id. addSmiles scans the text for
 * every pattern; getSmiledText wraps plain text and applies addSmiles. containsKey tests whether a
 * whole string equals one emoticon.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具类
 * 
 */
public class SmileUtils {
	public static final int SMILE_SIZE = 30;
	private final static Spannable.Factory spannableFactory = Spannable.Factory
			.getInstance();

	/**
	 * Public and mutable static state, shared by every caller.
	 */
	public final static Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

	private static void addPattern(Map<Pattern, Integer> map, String smile,
			int resource) {
		// Pattern.quote makes characters such as ':' or ')' match literally rather than as regex
		// syntax.
		map.put(Pattern.compile(Pattern.quote(smile)), resource);
	}
	
	/**
	 * 把文本中的表情字符替换成表情图片
	 * 
	 * @param context 上下文
	 * @param spannable 输入的一段文本
	 * @param smileSize 表情大小，0 表示按图片原尺寸缩放
	 * @return 是否已添加表情
	 */
	public static boolean addSmiles(Context context, Spannable spannable,int smileSize) {
		boolean hasChanges = false;
		Resources res = context.getResources();
		// HashMap order is unspecified, so when emoticons overlap, which one is placed first can
		// vary.
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				// Spans lying wholly inside the match are removed so they can be replaced; any
				// span that reaches outside the match keeps its place and this match is skipped.
				boolean set = true;
				for (EmoticonSpan span : spannable.getSpans(
						matcher.start(), matcher.end(),
						EmoticonSpan.class))
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end())
						spannable.removeSpan(span);
					else {
						set = false;
						break;
					}
				if (set) {
					Drawable drawable = res.getDrawable(entry
							.getValue());
					if(drawable != null){
						// Zero scales to 76% of the intrinsic size. A 40x40 drawable becomes
						// 30x30, since 40 * 0.76 = 30.4 and the cast truncates it.
						if(smileSize == 0){
							drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * 0.76), (int)(drawable.getIntrinsicHeight() * 0.76));
						} else{
							drawable.setBounds(0, 0, smileSize, smileSize);
						}
						
						EmoticonSpan span = new EmoticonSpan(
								drawable);
						spannable.setSpan(span, matcher.start(),
								matcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						hasChanges = true;
					} else {
						// A missing drawable resets hasChanges, so the result reflects the last
						// matched emoticon rather than any earlier success.
						hasChanges = false;
					}
				}
			}
		}
		return hasChanges;
	}
	
	/**
	 * 将文本中的表情转换成图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return getSmiledText(context, text, SMILE_SIZE);
	}
	
	/**
	 * Any exception during building or scanning yields null instead of the text.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text,int smileSize) {
		try {
			Spannable spannable = spannableFactory.newSpannable(text);
			addSmiles(context, spannable,smileSize);
			return spannable;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 判断字符串是否为表情
	 * @param smile
	 * @return true：是表情，false：不是表情
	 */
	public static boolean containsKey(String smile){
		// True only when the whole string equals an emoticon key; the string merely containing one
		// does not count.
		boolean b = false;
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(smile);
			if (matcher.matches()) {
				b = true;
				break;
			}
		}
		return b;
	}
}
