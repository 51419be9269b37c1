/*
 * Draws a circular gauge of the remaining data. It paints a shadow bitmap, a white disc with a
 * light outline, and a colored arc from twelve o'clock whose sweep is the remaining share of 360
 * degrees, with four text rows inside. A one-shot layout listener sizes the shadow and computes
 * the arc and text rectangles from the view size. updateFlow formats the labels and picks one of
 * two color sets and shadows, depending on whether at least half remains. On API levels above 11
 * it also animates the sweep up from 0 over one second. onDraw reads the fields these set, and
 * release stops the animation and recycles the bitmap.
 */
package com.nornenix.wificon.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.nornenix.wificon.R;
import com.nornenix.wificon.utils.DensityUtils;

import java.math.BigDecimal;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MonitorFlowAnimView extends View {

	private Context context;

	/**
	 * Current arc extent in degrees, written by each animation frame; it stays 0 until updateFlow
	 * runs.
	 */
	private float sweepAngle = 0;

	private String arcColor = "#1DCB68";

	private String defaultTextColor = "#ff8034";
	private String warnTextColor = "#ff7700";

	private Paint strokePaint;

	private Paint textPaint;

	private RectF arcRect;

	private Rect[] textRects;

	/**
	 * The rows in draw order are the heading, the amount, the percentage and a fixed last row;
	 * initView replaces these placeholders.
	 */
	private String labels[] = new String[] { "", "0 MB", "0%", "" };

	private ValueAnimator animator;

	/**
	 * Side of the square shadow in pixels: 7/8 of the shorter view side, or 200dp when that comes
	 * out as zero or less.
	 */
	private int shadowSize = 0;

	private Bitmap shadowBitmap;

	public MonitorFlowAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initView();
	}

	private ValueAnimator createAnimator(long duration, float to,
			ValueAnimator.AnimatorUpdateListener listener) {
		// The animation runs linearly from 0 to the target, so every update restarts the sweep
		// from empty.
		ValueAnimator animator = ValueAnimator.ofFloat(0, to);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(duration);
		animator.setupEndValues();
		animator.addUpdateListener(listener);

		return animator;

	}

	private void applyTextStyle(int index, String text) {

		String color;
		float size;
		if (index == 0) {
			size = 14;
			color = "#989898";

		} else if (index == 1) {

			color = warnTextColor;

			// Amount texts longer than 10 characters drop from 22dp to 18dp.
			if (text.length() > 10) {
				size = 18;
			} else {
				size = 22;
			}
		} else {
			size = 14;
			color = defaultTextColor;
		}

		textPaint.setColor(Color.parseColor(color));
		textPaint.setTextSize(DensityUtils.dip2px(context, size));

	}

	private void initView() {

		labels = new String[] { context.getString(R.string.monitor_this_month_surplus),
				"0 MB", "0%", context.getString(R.string.monitor_general_flow) };
		textRects = new Rect[4];

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);

		strokePaint.setColor(Color.parseColor("#888888"));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		arcRect = new RectF();

		// Runs after the first layout pass, when getWidth and getHeight are known, and then
		// removes itself.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						if (getWidth() > getHeight()) {

							shadowSize = getHeight() * 7 / 8;

						} else {

							shadowSize = getWidth() * 7 / 8;
						}

						if (shadowSize <= 0) {
							shadowSize = DensityUtils.dip2px(context, 200);
						}
						shadowBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.monitor_ll_good_shadow);

						shadowBitmap = Bitmap.createScaledBitmap(shadowBitmap,
								shadowSize, shadowSize, false);

						// The arc is inset by a tenth of shadowSize inside the shadow, which is
						// centered horizontally and placed a quarter of the spare height from the
						// top. For a 400 by 500 view, shadowSize is 350, the shadow sits at (25,
						// 37) and the arc rect is (60, 72, 340, 353).
						arcRect.set((getWidth() - shadowSize) / 2 + shadowSize
								/ 10, (getHeight() - shadowSize) / 4
								+ shadowSize / 10, getWidth()
								- (getWidth() - shadowSize) / 2 - shadowSize
								/ 10, getHeight()
								- (getHeight() - shadowSize) * 3 / 4
								- shadowSize / 10);

						int textCount = textRects.length;
						// The row height is a tenth of shadowSize, computed with integer division
						// before the float conversion: 35 in the example above.
						float y = shadowSize / 10;

						for (int i = 0; i < textCount; i++) {
							textRects[i] = new Rect();

							// The first row is pushed down 15dp and ends 5dp below its slot. Later
							// rows shift down by half a row and get 15dp of extra height.
							if (i == 0) {
								textRects[i]
										.set((int) arcRect.left,
												(int) (arcRect.top
														+ shadowSize / 6 + i
														* y) + DensityUtils.dip2px(context, 15), (int) arcRect.right,
												(int) (arcRect.top
														+ shadowSize / 6 + (i + 1)
														* y) + DensityUtils.dip2px(context, 5));
							} else {
								textRects[i].set(
										(int) arcRect.left,
										(int) ((arcRect.top + shadowSize / 6 + i
												* y) + y / 2f),
										(int) arcRect.right,
										(int) ((arcRect.top + shadowSize / 6
												+ (i + 1) * y) + y / 2f)
												+ DensityUtils.dip2px(context, 15));
							}

						}

						invalidate();

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						} else {

							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						}

					}
				});

	}

	/**
	 * The shadow swap waits for the layout pass that this requests. A ratio below 0.5 picks the
	 * bad shadow.
	 */
	private void setBitmap(final double ratio) {

		if (shadowBitmap != null && !shadowBitmap.isRecycled()) {

			shadowBitmap.recycle();

		}

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						int shadowRes;

						if (ratio < 0.5) {

							shadowRes = R.drawable.monitor_ll_bad_shadow;
						} else {
							shadowRes = R.drawable.monitor_ll_good_shadow;
						}
						if (shadowSize <= 0) {
							shadowSize = DensityUtils.dip2px(context, 200);
						}
						// The bitmap is scaled to the current shadowSize, which the check above
						// keeps positive even if no layout has run yet.
						shadowBitmap = BitmapFactory.decodeResource(
								getResources(), shadowRes);

						shadowBitmap = Bitmap.createScaledBitmap(shadowBitmap,
								shadowSize, shadowSize, false);

						invalidate();

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						} else {

							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						}
					}
				});
		requestLayout();
	}

	private void setPaintColor(double ratio) {

		// Below half remaining, the arc and text use the first color set, otherwise the second;
		// setBitmap uses the same 0.5 threshold to pick the shadow.
		if (ratio < 0.5) {

			arcColor = "#ff8034";
			warnTextColor = "#ff7700";
			defaultTextColor = "#ff8034";

		} else {
			arcColor = "#1DCB68";
			warnTextColor = "#1dcb68";
			defaultTextColor = "#24cb6f";
		}
	}

	public void release() {

		// Animation calls are made only above API 11, the same check that updateFlow uses.
		if (animator != null
				&& (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)) {
			animator.cancel();
		}

		if (shadowBitmap != null && !shadowBitmap.isRecycled()) {

			shadowBitmap.recycle();
		}

	}

	public void updateFlow(double total, double surplus) {

		// This local hides the field. The field changes only in animation frames or in the
		// non-animated branch below.
		float sweepAngle = 0;
		if (animator != null
				&& (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)) {
			animator.cancel();
		}


		// A negative surplus swaps the heading to R.string.monitor_this_month_flow.
		labels[0] = surplus < 0 ? context.getString(R.string.monitor_this_month_flow)
				: context.getString(R.string.monitor_this_month_surplus);

		// Magnitudes over 999 are divided by 1024, truncated to two places and shown in G: 1536
		// gives 1.50 G. For -200, the minus sign is replaced by the R.string.monitor_flow_out
		// text, followed by 200.00 MB.
		if ((surplus > 999) || (surplus < -999)) {

			double temp = surplus / 1024;
			labels[1] = String
					.valueOf(BigDecimal.valueOf(temp).setScale(2, BigDecimal.ROUND_DOWN))
					.replace("-", context.getString(R.string.monitor_flow_out))
					+ " G";

		} else {
			labels[1] = String
					.valueOf(BigDecimal.valueOf(surplus).setScale(2, BigDecimal.ROUND_DOWN))
					.replace("-", context.getString(R.string.monitor_flow_out))
					+ " MB";
		}

		String val;
		double ratio;
		// A zero or negative total avoids the division and shows 0, and a ratio of 0 also counts
		// as below half.
		if (total <= 0) {
			val = "0";
			ratio = 0d;
		} else {
			// The percentage is truncated, not rounded: a surplus of 1536 out of 2048 gives a
			// ratio of 0.75 and a val of 75.00.
			ratio = surplus / total;
			val = String.valueOf(BigDecimal.valueOf(ratio).movePointRight(2).setScale(2,
					BigDecimal.ROUND_DOWN));
		}

		// A ratio of -0.2 gives a val of -20.00, and its minus sign is replaced the same way as in
		// the amount.
		if (ratio < 0) {
			labels[2] = val.replace("-", context.getString(R.string.monitor_flow_out)) + "%";
		} else {
			labels[2] = context.getString(R.string.surplus)
					+ val
					+ "%";
		}

		setBitmap(ratio);
		setPaintColor(ratio);
		// A ratio of 0.75 sweeps 270 degrees, and a negative ratio is clamped to 0. A ratio above
		// 1 exceeds 360, which drawArc renders as a full circle.
		float temp = (float) ratio * 360;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

			sweepAngle = temp < 0 ? 0 : temp;
			animator = createAnimator(1000, sweepAngle, new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					MonitorFlowAnimView.this.sweepAngle = (Float) animation
							.getAnimatedValue();
					postInvalidate();
				}
			});
			animator.start();
		} else {
			// Here the sweep jumps straight to the final angle without any animation.
			this.sweepAngle = temp < 0 ? 0 : temp;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int length = textRects.length;

		// The shadow uses the same offsets as arcRect in onGlobalLayout, so it stays centered
		// behind the circle.
		canvas.drawBitmap(shadowBitmap, (getWidth() - shadowSize) / 2,
				(getHeight() - shadowSize) / 4, null);
		// strokePaint is shared, so its style is switched to fill for the white disc and back to
		// stroke before the outline and the arc.
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(Color.WHITE);
		canvas.drawCircle(arcRect.centerX(), arcRect.centerY(),
				arcRect.width() / 2, strokePaint);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.parseColor("#f0f0f0"));
		canvas.drawCircle(arcRect.centerX(), arcRect.centerY(),
				arcRect.width() / 2, strokePaint);

		strokePaint.setColor(Color.parseColor(arcColor));

		// 270 degrees is the top of the circle, and positive sweeps run clockwise.
		canvas.drawArc(arcRect, 270, sweepAngle, false, strokePaint);

		for (int i = 0; i < length; i++) {

			Rect rect = textRects[i];
			String label = labels[i];

			// The style depends on the row index, and for the amount row also on the length of its
			// text.
			applyTextStyle(i, label);

			// rect.centerY is used as the text baseline, so the glyphs sit just above the middle
			// of the row.
			canvas.drawText(label, rect.centerX(), rect.centerY(), textPaint);
		}

	}
}
