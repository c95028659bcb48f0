/*
 * Blurs by convolving with a normalized Gaussian kernel that is rebuilt on every apply from the
 * static radius and power. Seekbars edit both values through listeners. getExtent reports the
 * radius as the filter's reach.
 */
package util;

import android.content.Context;
import android.widget.LinearLayout;

import jp.gr.java_conf.syou.raviolipaint_2.CustomSeekbar;
import jp.gr.java_conf.syou.raviolipaint_2.R;

class GaussianBlurFilter extends Filter {

	static int radius = 1;
	static int power = 100;

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.filter_gaussianblur);
	}

	@Override
	public void buildOptions(LinearLayout layout, Context context) {
		if (context != null) {
			//範囲
			CustomSeekbar seekbar = new CustomSeekbar(context, null);
			seekbar.configure(context.getString(R.string.arg_radius), "", -1, 4, radius);
			seekbar.setListener(new GaussianBlurRadiusListener(this));
			layout.addView(seekbar);

			//強さ
			CustomSeekbar powerSeekbar = new CustomSeekbar(context, null);
			powerSeekbar.configure(context.getString(R.string.power), "", -1, 99, power);
			powerSeekbar.setListener(new GaussianBlurPowerListener(this));
			layout.addView(powerSeekbar);
		}
	}

	@Override
	public boolean apply(int width, int height, int[] buffer, int bgColor) {
		// The kernel holds (2*radius+1) squared weights, stored row by row; sigma is 0.1 times
		// power, so power 100 gives sigma 10.
		float[] kernel;
		float sigma;
		final float k = 0.1f;
		float energy = 0.0f;
		//カーネル配列を作成
		kernel = new float[(radius * 2 + 1) * (radius * 2 + 1)];
		//強さからシグマ値を計算
		sigma = k * power;
		//カーネルを編集
		for (int py = -radius; py <= radius; py++) {
			// Each weight is exp(-(px²+py²)/(2σ²)); with radius 1 and sigma 10 the center is 1,
			// the edges are about 0.995 and the corners about 0.990.
			for (int px = -radius; px <= radius; px++) {
				//ガウス分布関数計算結果の格納
				kernel[px + radius + (py + radius) * (radius * 2 + 1)] = (float) Math
						.exp(-((Math.pow(px, 2) + Math.pow(py, 2)) / (2 * Math.pow(sigma, 2))));
				energy += kernel[px + radius + (py + radius) * (radius * 2 + 1)];
			}
		}
		//正規化
		if (energy > 0) {
			// Dividing by the sum, about 8.94 in that example, makes the weights add up to 1 so
			// brightness is kept; the guard skips this step when the sum is not positive.
			for (int py = -radius; py <= radius; py++) {
				for (int px = -radius; px <= radius; px++) {
					kernel[px + radius + (py + radius) * (radius * 2 + 1)] *= 1.0f / energy;
				}
			}
		}
		return Native.Convolution(width, height, buffer, kernel, radius, 0) == 0;
	}

	@Override
	public int getExtent() {
		return radius;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
