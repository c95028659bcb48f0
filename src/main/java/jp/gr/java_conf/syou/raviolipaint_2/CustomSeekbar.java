package jp.gr.java_conf.syou.raviolipaint_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Slider with a title and value text, where the shown value equals the SeekBar position minus
 * offset, giving a range from -offset to max-offset.
 */
public class CustomSeekbar extends LinearLayout{
	private SeekBar seekBar;
	private TextView titleView;

	TextView valueView;
	SeekbarValueListener listener;
	private String titleText = "";
	String unit = "";

	int offset = 0;
	private int max = 100;

	/**
	 * タイトル文字列と値の文字列を備えた SeekBar の GUI 部品を生成する。
	 * @param context コンテクスト
	 * @param attrs 属性
	 */
	public CustomSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.custom_seekbar, this);

		valueView = (TextView)v.findViewById(R.id.custom_seekbar_value);
		titleView = (TextView)v.findViewById(R.id.custom_seekbar_title);
		seekBar = (SeekBar)v.findViewById(R.id.custom_seekbar_seekbar);
		seekBar.setOnSeekBarChangeListener(new CustomSeekbarListener(this));

		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.CustomSeekbar);

			titleText = ta.getString(R.styleable.CustomSeekbar_title);
			if(titleText == null) titleText = "";
			unit = ta.getString(R.styleable.CustomSeekbar_unit);
			if(unit == null) unit = "";
			valueView.setText(unit);
			titleView.setText(titleText);

			offset = ta.getInteger(R.styleable.CustomSeekbar_offset, 0);

			max = ta.getInteger(R.styleable.CustomSeekbar_max, 100);
			// Max is first set to 0, which forces the SeekBar to clamp progress and redraw even
			// when the new max equals the old one.
			seekBar.setMax(0);
			seekBar.setMax(max);

			Drawable d = ta.getDrawable(R.styleable.CustomSeekbar_progressDrawable);

			if(d != null && d.isVisible())
				seekBar.setProgressDrawable(d);

			ta.recycle();
		}
	}


	/**
	 * このカスタム GUI 部品を設定する。
	 * @param titile 名前
	 * @param unit 値の文字列
	 * @param offset オフセット
	 * @param max 最大値
	 * @param progress 値
	 */
	public void configure(String titile, String unit, int offset, int max, int progress){
		titleText = titile;
		if(titile == null) titile = "";
		// The raw values are stored before the null defaults apply, so saved state can hold null;
		// the null check on titile is always true.
		this.unit = unit;
		if(unit == null) unit = "";
		if(valueView != null) valueView.setText(unit);
		if(titile != null) titleView.setText(titile);

		this.offset = offset;
		this.max = max;
		seekBar.setMax(0);
		seekBar.setMax(max);
		// The progress argument is relative to offset; with offset 50 and progress -10, the
		// SeekBar position is 40.
		seekBar.setProgress(offset + progress);
	}

	/**
	 * 最大値を取得する。
	 * @return 最大値
	 */
	public int getMax() {
		return seekBar.getMax() - offset;
	}

	public int getMin(){
		return -offset;
	}

	/**
	 * 値を取得する。
	 * @return 値
	 */
	public int getProgress() {
		return seekBar.getProgress() - offset;
	}

	/**
	 * ウィンドウへの追加時に再描画を要求する。
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		invalidate();
	}

	/**
	 * 状態を復元する。
	 * @param s 状態
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable s) {
		if(s instanceof SavedState){
			SavedState st = (SavedState)s;
			super.onRestoreInstanceState(st.getSuperState());

			// configure re-derives the SeekBar max and progress from the saved fields, so the
			// order it sets them in matters: max first, then progress.
			configure(st.title, st.unit, st.offset, st.max, st.progress);
		}
	}

	/**
	 * 状態を保存する。
	 * @return 状態
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState st = new SavedState(super.onSaveInstanceState());

		st.max = max;
		st.offset = offset;
		st.progress = getProgress();
		st.title = titleText;
		st.unit = unit;

		return st;
	}

	/**
	 * Saves only this view's own state: the inner SeekBar has the same id in every slider, and its
	 * progress is already kept in SavedState.
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		valueView.setEnabled(enabled);
		seekBar.setEnabled(enabled);
	}

	/**
	 * リスナを設定する。
	 * @param listener リスナ
	 */
	public void setListener(SeekbarValueListener listener) {
		this.listener = listener;
	}

	/**
	 * 値を設定する。
	 * @param progress 値
	 */
	public void setProgress(int progress){
		// Clamped to the SeekBar range, so values outside getMin()..getMax() snap to the nearest
		// end.
		final int p = Math.max(Math.min(offset + progress, seekBar.getMax()), 0);

		if(seekBar != null)
			seekBar.setProgress(p);
	}

	/**
	 * ライフサイクル管理用クラス。
	 */
	public static class SavedState extends BaseSavedState{
		/**
		 * シリアライザ
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		/**
		 * 最大値
		 */
		int max;

		/**
		 * 値
		 */
		int progress;

		/**
		 * オフセット
		 */
		int offset;

		/**
		 * 名前
		 */
		String title;

		/**
		 * 値の文字列
		 */
		String unit;

		/**
		 * 復元する。
		 * @param in 状態
		 */
		public SavedState(Parcel in) {
			super(in);
			max = in.readInt();
			offset = in.readInt();
			progress = in.readInt();
			title = in.readString();
			unit = in.readString();
		}

		/**
		 * 保存する。
		 * @param superState 状態
		 */
		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * この状態を Parcel に書き出す。
		 * @param out 出力先
		 * @param flags フラグ
		 */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// This write order must match the read order in SavedState(Parcel): max, offset,
			// progress, title, unit.
			out.writeInt(max);
			out.writeInt(offset);
			out.writeInt(progress);
			out.writeString(title);
			out.writeString(unit);
		}
	}
}
