/*
 * Lays out a horizontal row with a weighted label on the left and a wrap-content value on the
 * right. The label can carry an icon or a required marker, and the value can carry an arrow. The
 * constructor builds both text views first, then feeds the styled attributes through the public
 * setters, and only then applies the clickable and focusable flags read there. The date helpers
 * turn a Calendar into styled text, choosing between a relative-day label, a holiday name or a
 * weekday, and either split it across both views or pack it into the label alone. The layout
 * helpers replace the children's LayoutParams to change widths and weights.
 */
package ctrip.android.basebusiness.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class CtripInfoBar extends LinearLayout {

  /**
   * One-line full date with the year zero-padded to four digits, so 2017, 6, 8 gives "2017年 6月8日".
   */
  private static final String DATE_FORMAT_SINGLE_1 = "%04d年 %d月%d日";
  /**
   * 双行短日期
   */
  public static final int DATE_TYPE_LINE_DOUBLE = 2;
  /**
   * 单行长日期
   */
  public static final int DATE_TYPE_LINE_SINGLE = 1;
  /**
   * 单行长日期，相对日期由 getFiveDateStrCompareToDay 获取
   */
  public static final int DATE_TYPE_LINE_SINGLE_WITH_FIVE = 3;
  /**
   * Month-day, a line break, then the year, used when there is no relative label, so that the
   * first line can be highlighted on its own.
   */
  private static final String DATE_FORMAT_DOUBLE = "%d月%d日\n%04d年";
  private static final String DATE_FORMAT_SINGLE_2 = "%d月%d日";
  private static final String DATE_FORMAT_SINGLE_3 = "%04d年";
  /**
   * Separates the year from the holiday name or weekday that follows it.
   */
  private static final String DATE_SEPARATE = " ";
  //0代表右箭头 1 为向下箭头 2为向上箭头
  protected int arrowDirection;
  protected Drawable arrowDrawableDown;
  protected Drawable arrowDrawableRight;
  protected Drawable arrowDrawableUp;
  /**
   * 0 表示竖直居中  1竖直居上  2竖直居下
   */
  protected int titleGravity;
  /**
   * Text appearances for the ordinary and highlighted parts of date text. Attributes or
   * setDateStyle may replace them, but they are read only when a date is next rendered.
   */
  private int dateCommonStyle = R.style.CtripInfoBarDateTextStyle;
  private int dateHighLightStyle = R.style.CtripInfoBarDateHightLightTextStyle;
  /**
   * 标题的图标高度
   */
  private int nIconHeight = 0;
  /**
   * 标题的图标宽度
   */
  private int nIconWidth = 0;
  /**
   * 组件点击能力
   */
  private boolean mClickable = true;
  /**
   * 组件获取焦点能力
   */
  private boolean mFoucable = true;
  /**
   * Kept so that setLabelText can put the icon back, with its stored size, after a required marker
   * has replaced it.
   */
  private Drawable mIconDrawable;//标题的图标
  protected int drawablePadding;
  protected int labelStyle = R.style.CtripInfoBarLabelNormalStyle;
  protected int labelWidth;
  /**
   * Holds a color resource id, not a color value; setValueHintColor resolves it with getColor.
   */
  protected int valueHintColor = R.color.common_edit_text_defalut_hint_color;
  protected int valueStyle = R.style.CtripInfoBarLabelNormalStyle;
  /**
   * Created in createChildViews, which runs before every setter call made from the constructor.
   */
  protected CtripTextView labelText;
  protected CtripTextView valueText;

  public CtripInfoBar(Context context) {
    this(context, null);
  }

  public CtripInfoBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CtripInfoBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    // The children must exist before initFromAttributes, because its setters write to both text
    // views. The click and focus flags are applied afterwards so that the attribute values, not
    // the field defaults, take effect.
    createChildViews();
    initFromAttributes(context, attrs, defStyle);
    setEnabled(true);
    setClickable(mClickable);
    setFocusable(mFoucable);
  }

  /**
   * 获取双行显示的短日期str
   */
  private SpannableString getShortDateString(Calendar calendar) {
    boolean splitFlag = false;    //是否进行拆分
    StringBuffer sb = new StringBuffer();
    String formatDate = DateUtil.getCalendarStrBySimpleDateFormat(calendar, 6);
    // An empty result means there is no relative-day label, which selects the month-day layout
    // below.
    String daystr = DateUtil.getDateStrCompareToDay(formatDate);

    //拼接日期
    int highlightEnd;
    if (TextUtils.isEmpty(daystr)) {
      String firstLine = String.format(DATE_FORMAT_DOUBLE, calendar.get(Calendar.MONTH) + 1,
          calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
      // Highlights up to and including the first 日. For June 8 2017, firstLine is "6月8日\n2017年"
      // and highlightEnd is 4.
      highlightEnd = firstLine.indexOf("日") + 1;
      sb.append(firstLine).append(DATE_SEPARATE);
    } else {
      // With a relative label, only that label is highlighted, and the second line repeats the
      // full date with DATE_FORMAT_SINGLE_1.
      sb.append(daystr).append("\n");
      highlightEnd = daystr.length();
    }

    //拼接第二行内容
    int splitLength = 0;
    if (TextUtils.isEmpty(daystr)) {
      //有节假日信息时，节假日部分单独设置文字样式
      String holidayStr = DateUtil.getHolidayString(formatDate);
      if (TextUtils.isEmpty(holidayStr)) {
        holidayStr = DateUtil.getShowWeekByCalendar2(calendar);
      } else {
        splitFlag = true;
        // Records where the holiday text starts, so that it can get its own span.
        splitLength = sb.length();
      }
      sb.append(holidayStr);
    } else {
      sb.append(String.format(DATE_FORMAT_SINGLE_1, calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }

    SpannableString date = new SpannableString(sb.toString());
    // Every branch covers the whole string: the highlight runs from 0 to highlightEnd, and
    // common-style spans cover the rest.
    date.setSpan(new TextAppearanceSpan(getContext(), dateHighLightStyle), 0, highlightEnd,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    if (splitFlag) {//标示是否进行拆分，分别设置文字样式
      date.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), highlightEnd, splitLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      date.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), splitLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      date.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), highlightEnd, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return date;
  }
  /**
   * Packs month-day, year and one trailing word into the label. A holiday wins over a relative-day
   * label, which wins over the weekday.
   */
  private SpannableString getShortDateStringForFreetrip(Calendar calendar) {
    String month = String.format(DATE_FORMAT_SINGLE_2, calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH));
    String year = String.format(DATE_FORMAT_SINGLE_3,calendar.get(Calendar.YEAR));
    String formatDate = DateUtil.getCalendarStrBySimpleDateFormat(calendar, 6);
    String daystr = DateUtil.getDateStrCompareToDay(formatDate);
    String holidayStr = DateUtil.getHolidayString(formatDate);
    if (StringUtil.emptyOrNull(holidayStr)) {
      if (!StringUtil.emptyOrNull(daystr)) {
        holidayStr = daystr;
      } else {
        holidayStr = DateUtil.getShowWeekByCalendar2(calendar);
      }
    }

    // For June 8 2017 with no holiday or relative label, this builds "6月8日\n2017年 " plus the
    // weekday. The highlight covers the first 4 characters.
    SpannableString date = new SpannableString(month + "\n" + year + " " + holidayStr);
    //日期
    date.setSpan(new TextAppearanceSpan(getContext(), dateHighLightStyle), 0, month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    //年／今天／明天／周几
    date.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), month.length(), date.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return date;
  }


  /**
   * 单独处理 LongDate，节假日单独设置样式
   */
  private void setLongDate(Calendar calendar) {
    // In the long layout the two views carry the styles: the label is highlighted and the value
    // uses the common style.
    labelText.setTextAppearance(getContext(), dateHighLightStyle);
    valueText.setTextAppearance(getContext(), dateCommonStyle);

    SpannableStringBuilder date = new SpannableStringBuilder();
    String formatDate = DateUtil.getCalendarStrBySimpleDateFormat(calendar, 6);
    String daystr = DateUtil.getDateStrCompareToDay(formatDate);

    // Without a relative label, the label shows month-day and the value shows the year plus a
    // holiday or weekday. With one, the label shows it and the value shows the full date.
    if (TextUtils.isEmpty(daystr)) {
      String s = String.format(DATE_FORMAT_SINGLE_2, calendar.get(Calendar.MONTH) + 1,
          calendar.get(Calendar.DAY_OF_MONTH));
      labelText.setText(s);                       //第一行（如“6月8日”）
      date.append(String.format(DATE_FORMAT_SINGLE_3, calendar.get(Calendar.YEAR))).append(DATE_SEPARATE);

      String holidayStr = DateUtil.getHolidayString(formatDate);
      if (TextUtils.isEmpty(holidayStr)) {
        holidayStr = DateUtil.getShowWeekByCalendar2(calendar);
        date.append(holidayStr);
      } else {
        // Only a holiday gets an explicit span, from its start to the end of the value text. The
        // weekday relies on the appearance already set on valueText.
        int splitLength = date.length();
        date.append(holidayStr);
        date.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), splitLength, date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      valueText.setText(date);           //获得第二行字符串（如"2017年 周三"）
    } else {
      labelText.setText(daystr);
      valueText.setText(String.format(DATE_FORMAT_SINGLE_1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }
  }

  /**
   * Same two-view layout and branching as setLongDate. The only difference is that the relative
   * label comes from getFiveDateStrCompareToDay.
   */
  private void setLongDateWithFive(Calendar calendar) {
    labelText.setTextAppearance(getContext(), dateHighLightStyle);
    valueText.setTextAppearance(getContext(), dateCommonStyle);

    SpannableStringBuilder date = new SpannableStringBuilder();
    String formatDate = DateUtil.getCalendarStrBySimpleDateFormat(calendar, 6);
    String daystr = DateUtil.getFiveDateStrCompareToDay(formatDate);

    if (TextUtils.isEmpty(daystr)) {
      String s = String.format(DATE_FORMAT_SINGLE_2, calendar.get(Calendar.MONTH) + 1,
          calendar.get(Calendar.DAY_OF_MONTH));
      labelText.setText(s);
      date.append(String.format(DATE_FORMAT_SINGLE_3, calendar.get(Calendar.YEAR)))
          .append(DATE_SEPARATE);

      String holidayStr = DateUtil.getHolidayString(formatDate);
      if (TextUtils.isEmpty(holidayStr)) {
        holidayStr = DateUtil.getShowWeekByCalendar2(calendar);
        date.append(holidayStr);
      } else {
        int splitLength = date.length();
        date.append(holidayStr);
        date.setSpan(new TextAppearanceSpan(getContext(), dateCommonStyle), splitLength, date.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      valueText.setText(date);
    } else {
      labelText.setText(daystr);
      valueText.setText(String.format(DATE_FORMAT_SINGLE_1, calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }


  }

  //标题Label
  protected void createChildViews() {
    setGravity(Gravity.CENTER_VERTICAL);
    // The label takes zero base width and weight 1, so it fills whatever space the wrap-content
    // value leaves.
    LayoutParams labelParams = new LayoutParams(0,
        LayoutParams.WRAP_CONTENT, 1.0F);
    labelText = new CtripTextView(getContext());
    labelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    //0 表示竖直居中  1竖直居上  2竖直居下
    if (titleGravity == 1) {
      labelParams.gravity = Gravity.TOP;
    } else if (titleGravity == 2) {
      labelParams.gravity = Gravity.BOTTOM;
    } else {
      labelParams.gravity = Gravity.CENTER_VERTICAL;
    }
    addView(labelText, labelParams);

    //值文字
    LayoutParams valueParams = new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    valueText = new CtripTextView(getContext());
    valueText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    // Adds 3.4 px of extra spacing between lines, leaving the multiplier at 1, for multi-line
    // values.
    valueText.setLineSpacing(3.4f, 1.0f);

    addView(valueText, valueParams);
  }

  public CtripTextView getmLabelText() {
    return labelText;
  }

  public CtripTextView getmValueText() {
    return valueText;
  }

  public void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
    // R.style.CtripInfoBar provides fallbacks for any attribute that neither the XML nor defStyle
    // sets.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtripInfoBar, defStyle, R.style.CtripInfoBar);
    if (typedArray != null) {
      drawablePadding = typedArray.getDimensionPixelSize(R.styleable.CtripInfoBar_infobar_drawable_padding, 0);
      mIconDrawable = typedArray.getDrawable(R.styleable.CtripInfoBar_infobar_drawable);

      //可以单独设置标题图标的宽高
      nIconWidth = typedArray.getDimensionPixelSize(R.styleable.CtripInfoBar_infobar_icon_width, 0);
      nIconHeight = typedArray.getDimensionPixelSize(R.styleable.CtripInfoBar_infobar_icon_height, 0);
      mClickable = typedArray.getBoolean(R.styleable.CtripInfoBar_infobar_clickable, true);
      mFoucable = typedArray.getBoolean(R.styleable.CtripInfoBar_infobar_focusable, true);
      labelWidth = typedArray.getDimensionPixelSize(R.styleable.CtripInfoBar_infobar_value_text_label_width, 0);
      arrowDrawableDown = typedArray.getDrawable(R.styleable.CtripInfoBar_arrowDrawableDown);
      arrowDrawableRight = typedArray.getDrawable(R.styleable.CtripInfoBar_arrowDrawableRight);
      arrowDrawableUp = typedArray.getDrawable(R.styleable.CtripInfoBar_arrowDrawableUp);
      // The icon is stored before setLabelText runs, so a non-mandatory label re-applies it with
      // the configured size.
      setIconDrawable(mIconDrawable, nIconWidth, nIconHeight);
      setLabelText(typedArray.getString(R.styleable.CtripInfoBar_infobar_title_text), typedArray.getBoolean(R.styleable.CtripInfoBar_isMandatory, false));
      setLabelStyle(typedArray.getResourceId(R.styleable.CtripInfoBar_infobar_title_text_appearance, labelStyle));
      setValueText(typedArray.getString(R.styleable.CtripInfoBar_infobar_value_text));
      setValueStyle(typedArray.getResourceId(R.styleable.CtripInfoBar_infobar_value_text_appearance, valueStyle));
      setValueHintText(typedArray.getString(R.styleable.CtripInfoBar_infobar_value_hint));
      setValueHintColor(typedArray.getResourceId(R.styleable.CtripInfoBar_infobar_value_hint_color, valueHintColor));
      // Must be read before setHasArrow below, because that method chooses its drawable by
      // arrowDirection.
      arrowDirection = typedArray.getInt(R.styleable.CtripInfoBar_arrow_direction, 0);
      titleGravity = typedArray.getInt(R.styleable.CtripInfoBar_infobar_title_gravity, 0);
      // Relies on createChildViews having installed LinearLayout.LayoutParams on labelText, so the
      // cast holds.
      LayoutParams labelParams = (LayoutParams) labelText.getLayoutParams();
      if (titleGravity == 1) {
        labelParams.gravity = Gravity.TOP;
      } else if (titleGravity == 2) {
        labelParams.gravity = Gravity.BOTTOM;
      } else {
        labelParams.gravity = Gravity.CENTER_VERTICAL;
      }
      labelText.setLayoutParams(labelParams);

      setHasArrow(typedArray.getBoolean(R.styleable.CtripInfoBar_hasArrow, true));
      dateCommonStyle = typedArray.getResourceId(R.styleable.CtripInfoBar_infobar_date_common_appearance, dateCommonStyle);
      dateHighLightStyle = typedArray.getResourceId(R.styleable.CtripInfoBar_infobar_date_highlight_appearance, dateHighLightStyle);
      // The TypedArray must not be used after this call.
      typedArray.recycle();
    }
  }

  /**
   * Does nothing when the direction is unchanged. Otherwise it redraws the arrow and shows it,
   * even if setHasArrow(false) hid it earlier.
   */
  public void setArrowType(int type) {
    if (arrowDirection != type) {
      arrowDirection = type;
      setHasArrow(true);
    }
  }

  /**
   * 设置年月日日期的文字风格
   *
   * @param commonStyle 平时日期（如 年/月/周几）文字风格
   * @param hightStyle  离今天最近的日期（"明天" "后天" "4月1日"）文字风格
   */
  public void setDateStyle(int commonStyle, int hightStyle) {
    // Negative values leave the current style in place. Zero is accepted and stored.
    if (commonStyle >= 0)
      dateCommonStyle = commonStyle;
    if (hightStyle >= 0)
      dateHighLightStyle = hightStyle;
  }

  // 2代表短日期（双行显示），3代表带五日内相对日期的长日期，其余代表长日期（展开为两个部分）
  public void setDateText(int type, Calendar calendar) {
    // Any type other than 2 or 3 falls through to the long single-line layout.
    switch (type) {
      case DATE_TYPE_LINE_DOUBLE:
        // The short layout puts all of the text in the label and clears the value.
        labelText.setText(getShortDateString(calendar));
        valueText.setText("");
        break;
      case DATE_TYPE_LINE_SINGLE_WITH_FIVE:
        setLongDateWithFive(calendar);
        break;
      case DATE_TYPE_LINE_SINGLE:
      default:
        setLongDate(calendar);
        break;
    }
  }

  public void setDateText(Calendar calendar) {
    setDateText(DATE_TYPE_LINE_SINGLE, calendar);
  }

  //带年份的双行日期
  public void setDateTextForFreetrip(Calendar calendar) {
    labelText.setText(getShortDateStringForFreetrip(calendar));
    valueText.setText("");
  }

  public void setHasArrow(boolean hasArrow) {
    if (valueText != null && !isInEditMode()) {
      // A custom drawable from the attributes takes priority, and a bundled icon is used only when
      // it is null. An unknown direction passes a null drawable.
      if (hasArrow) {//未自定义箭头时使用默认箭头
        Drawable img;
        switch (arrowDirection) {
          case 0:    //右箭头
            img = arrowDrawableRight == null ? getResources().getDrawable(R.drawable.common_icon_arrow) : arrowDrawableRight;
            break;
          case 1:    //向下箭头
            img = arrowDrawableDown == null ? getResources().getDrawable(R.drawable.common_icon_arrowx) : arrowDrawableDown;
            break;
          case 2:    //向上箭头
            img = arrowDrawableUp == null ? getResources().getDrawable(R.drawable.common_icon_arrows) : arrowDrawableUp;
            break;
          default:
            img = null;
        }
        // The arrow is drawn at 10 dp by 10 dp, with a 2 dp gap from the value text.
        valueText.setCompoundDrawable(img, 2, DeviceUtil.getPixelFromDip(10.0F), DeviceUtil.getPixelFromDip(10.0F));
        valueText.setCompoundDrawablePadding(DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), 2.0f));
      } else {
        valueText.setCompoundDrawables(null, null, null, null);
      }
    }
  }

  /**
   * 根据id设置前面图片
   *
   * @param id
   */
  public void setIconDrawable(int id) {
    // Ids of zero or below are ignored, leaving the current icon.
    if (id > 0)
      setIconDrawable(getResources().getDrawable(id));
  }

  /**
   * 设置标题图标，宽高传0
   */
  public void setIconDrawable(Drawable iconDrawable) {
    setIconDrawable(iconDrawable, 0, 0);
  }

  public void setIconDrawable(Drawable iconDrawable, int width, int height) {

    mIconDrawable = iconDrawable;
    nIconWidth = width;
    nIconHeight = height;
    labelText.setCompoundDrawablePadding(drawablePadding);
    // A width or height of 0 is passed straight through to CtripTextView along with the drawable.
    labelText.setCompoundDrawable(iconDrawable, 0, nIconWidth, nIconHeight);

  }

  public void setLabelStyle(int resId) {
    // A resId of 0 is ignored, and styling is skipped in the layout editor.
    if (resId != 0 && !isInEditMode())
      labelText.setTextAppearance(getContext(), resId);
  }

  public void setLabelText(CharSequence charSequence) {
    setLabelText(charSequence, false);
  }

  public void setLabelText(CharSequence charSequence, boolean ismandatory) {
    // A null label changes nothing, neither the text nor the drawable.
    if (charSequence != null) {

      if (ismandatory) {
        // The required marker replaces the icon but leaves mIconDrawable intact, so a later
        // non-mandatory call restores the icon.
        labelText.setCompoundDrawable(getResources().getDrawable(R.drawable.common_icon_required), 0, 0, 0);
      } else {
        if (mIconDrawable != null) {
          setIconDrawable(mIconDrawable,nIconWidth,nIconHeight);
        } else {
          labelText.setCompoundDrawable(null, 0, 0, 0);
        }
      }
      labelText.setText(charSequence);
    }
  }

  /**
   * @param width 控制labelText的宽度
   */
  public void setLabelWidth(int width) {
    // Gives the label a fixed pixel width and lets the value take all remaining space with weight
    // 1.
    LayoutParams labelParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
    labelText.setLayoutParams(labelParams);

    LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
    valueText.setLayoutParams(valueParams);
  }

  public void setLayoutParams(float flightWeightLabel, float valueWeight) {
    // Both children get zero base width, so the weights alone split the row; weights 1 and 2 give
    // the label one third.
    LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, flightWeightLabel);
    labelText.setLayoutParams(labelParams);

    LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, valueWeight);
    valueText.setLayoutParams(valueParams);
  }

  public void setTitleSingleLine(boolean singleLine) {
    // Ellipsizing at the end is set whether singleLine is true or false.
    labelText.setSingleLine(singleLine);
    labelText.setEllipsize(TextUtils.TruncateAt.END);
  }

  public void setValueGravity(int gravity) {
    valueText.setGravity(gravity);
  }

  public void setValueHintColor(int resId) {
    if (valueText != null && !isInEditMode())
      valueText.setHintTextColor(getContext().getResources().getColor(resId));
  }

  public void setValueHintText(String text) {
    if (valueText != null) {
      valueText.setHint(text);
    }

  }

  public void setValueLeftMargin(float margin) {
    LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT, 1.0F);
    // The margin is given in dp and converted to pixels. The weight of 1 makes the value share
    // leftover space.
    valueParams.leftMargin = DeviceUtil.getPixelFromDip(margin);
    valueText.setLayoutParams(valueParams);
  }

  public void setValueSingleLine(boolean singleLine) {
    valueText.setSingleLine(singleLine);
    valueText.setEllipsize(TextUtils.TruncateAt.END);
  }

  public void setValueStyle(int resId) {
    if ((resId != 0) && (valueText != null) && !isInEditMode())
      valueText.setTextAppearance(getContext(), resId);
  }

  public void setValueText(CharSequence charSequence) {
    if (valueText != null) {
      valueText.setText(charSequence);
    }
  }

  public void setValueText(String value) {
    if (valueText != null) {
      valueText.setText(value);
    }
  }

  /**
   * @param textList value文本列表，换行显示
   */
  public void setValueText(ArrayList<String> textList) {
    // A null or empty list clears the value text rather than leaving the old text in place.
    if (textList != null && textList.size() > 0) {
      setValueText(textList.toArray(new String[textList.size()]));
    } else {
      setValueText("");
    }
  }

  /**
   * @param textList value文本数组，换行显示
   */
  public void setValueText(String[] textList) {
    // Joins the entries with line breaks and adds none after the last, so {"a","b","c"} becomes
    // "a\nb\nc".
    if (textList != null && textList.length > 0) {
      StringBuilder sb = new StringBuilder();
      int length = textList.length;
      for (int i = 0; i < length; i++) {
        sb.append(textList[i]);
        if (i < length - 1)
          sb.append('\n');
      }
      setValueText(sb.toString());
    } else {
      setValueText("");
    }
  }

  public void setValueTextPadding(float padding) {
    // Takes dp and converts it to pixels, which changes the gap between the value text and its
    // arrow.
    valueText.setCompoundDrawablePadding(DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), padding));
  }

  public void setValueTextSize(float textSize) {
    if (valueText != null) {
      // TextView.setTextSize(float) interprets the value as scaled pixels.
      valueText.setTextSize(textSize);
    }
  }

  public void setWeight(float labelWeight, float valueWeight) {
    // Uses the same zero-width weighted split as setLayoutParams(float, float).
    LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, labelWeight);
    labelText.setLayoutParams(labelParams);

    LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, valueWeight);
    valueText.setLayoutParams(valueParams);
  }
}
