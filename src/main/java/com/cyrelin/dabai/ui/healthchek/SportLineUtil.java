/*
 * Builds achartengine charts. getLineView1 returns a two-series line chart of random values.
 * drawLine passes three series (minimum standard, current value, maximum standard) to xychar and
 * adds the resulting view to a LinearLayout. xychar reads static flags on SportTableActivity:
 * isZZt selects a single series drawn as a bar chart and is reset afterwards, isFrom draws two
 * series, overriding isZZt's count, and hides the legend. isTooL thins the x labels when there are
 * more than five.
 */
package com.cyrelin.dabai.ui.healthchek;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrelin.dabai.ui.SportTableActivity;

import java.util.ArrayList;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Static methods only; no state is kept between calls.
 */
public class SportLineUtil {

	/**
	 * 折线图表例子
	 */
	public static GraphicalView getLineView1(Context context) {

		XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
		multipleRenderer.setShowGrid(true);
		multipleRenderer.setInScroll(true);
		// 让图表是否缩放
		multipleRenderer.setZoomEnabled(false, false);
		multipleRenderer.setPanEnabled(false, false);
		multipleRenderer.setClickEnabled(false);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		Random r = new Random();
		for (int k = 0; k < 2; k++) {
			// 系列的名字
			XYSeries series = new XYSeries("test" + (k + 1));
			for (int i = 0; i < 10; i++) {
				// r.nextInt() % 100 lies in -99..99, so each point falls between -79 and 119; e.g.
				// nextInt() of -250 gives -50 + 20 = -30.
				series.add(i, r.nextInt() % 100 + 20);
			}
			// 把他放在里面
			dataset.addSeries(series);
		}

		// 创建渲染器
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		// Renderers pair with series by order, so this color goes to "test1" and the next to
		// "test2".
		seriesRenderer.setColor(Color.parseColor("#e7c403"));
		seriesRenderer.setPointStrokeWidth(10);
		seriesRenderer.setLineWidth(4);// 设置线条粗
		seriesRenderer.setFillPoints(false);
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		multipleRenderer.addSeriesRenderer(seriesRenderer);// 放入集合

		// 创建渲染器
		XYSeriesRenderer seriesRenderer1 = new XYSeriesRenderer();
		seriesRenderer1.setPointStrokeWidth(10);
		seriesRenderer1.setLineWidth(4);// 设置线条粗
		seriesRenderer1.setFillPoints(false);
		seriesRenderer1.setColor(Color.parseColor("#ee7474"));
		seriesRenderer1.setPointStyle(PointStyle.CIRCLE);
		multipleRenderer.addSeriesRenderer(seriesRenderer1);// 放入集合

		// 设置图表渲染参数
		multipleRenderer.setApplyBackgroundColor(true);
		multipleRenderer.setBackgroundColor(Color.WHITE);
		multipleRenderer.setMarginsColor(Color.WHITE);
		multipleRenderer.setShowLegend(false);
		GraphicalView mChartView = ChartFactory.getLineChartView(context,
				dataset, multipleRenderer);
		return mChartView;
	}

	public static void drawLine(Context con, LinearLayout ll,
			String mainTitle, double[] max_li, double[] min_li, double[] xuese,
			int[] PL, double MAX_Y, String[] xz, double minY) {
		// Titles, value arrays and colors share one order: minimum, current, maximum.
		String[] titles = new String[] { "最低标准", "当前值", "最高标准" };

		// 画第1种折线图
		ArrayList<double[]> value = new ArrayList<double[]>();
		value.clear();
		value.add(min_li);
		value.add(xuese);
		value.add(max_li);

		int[] colors = new int[] { Color.parseColor("#36c832"),
				Color.parseColor("#e7c403"), Color.parseColor("#ee7474") };
		// The x range runs from the first PL minus 1 to the last PL plus 1.5, and the y range from
		// minY to MAX_Y. For example, PL of 1 to 7 gives x from 0 to 8.5. PL needs at least as
		// many entries as each value array and xz.
		double[] rang = new double[] { PL[0] - 1, PL[PL.length - 1] + 1.5,
				minY, MAX_Y };
		// 实例化一个GraphicalView
		GraphicalView gv = xychar(con, titles, value, colors, 0, 10, rang, PL,
				mainTitle, true, xz);
		gv.setFocusable(false);
		gv.setFocusableInTouchMode(false);
		gv.setZoomRate(1.0f);
		ll.addView(gv, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

	}

	private static GraphicalView xychar(Context con, String[] titles,
			ArrayList<double[]> value, int[] colors, int startXi, int numY,
			double[] rang, int[] xlable, String maintitle, boolean fillPoint,
			String[] xz) {

		// 实例化一个XYMultipleSeriesRenderer,相当于定义了一个xy视图
		XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// Series drawn: 3 by default, 1 when isZZt is set, 2 when isFrom is set; value, titles and
		// colors need at least this many entries.
		int lenth = 3;
		
		if(SportTableActivity.isZZt){
			lenth =1;
		}
		if(SportTableActivity.isFrom){
			lenth =2;
		}
		for (int i = 0; i < lenth; i++) {

			XYSeries series = new XYSeries(titles[i]);

			double[] seriesValues = value.get(i);
			for (int m = 0; m < seriesValues.length; m++) {
				// Point m takes xlable[m] as its x, so xlable must be at least as long as every
				// value array.
				series.add(xlable[m], seriesValues[m]);
			}

			dataset.addSeries(series);
			XYSeriesRenderer renderer = new XYSeriesRenderer();

			renderer.setColor(colors[i]);
			renderer.setPointStyle(PointStyle.SQUARE);
			renderer.setChartValuesSpacing(10f);
			multipleSeriesRenderer.addSeriesRenderer(renderer);

		}
		
		for (int i = 0; i < xz.length; i++) {
			// With isTooL and more than five labels only indices 5, length/2 and length-4 are
			// labelled, e.g. 12 labels give 5, 6 and 8; otherwise every xz entry labels xlable[i].
			if(SportTableActivity.isTooL && xz.length>5){
				multipleSeriesRenderer.setBarSpacing(10);
				if(i==5||i==xz.length/2||i==xz.length-4){
					multipleSeriesRenderer.addXTextLabel(xlable[i], xz[i]);
				}
			}else{
				multipleSeriesRenderer.setBarSpacing(10);
				multipleSeriesRenderer.addXTextLabel(xlable[i], xz[i]);
			}
		}

		multipleSeriesRenderer.setPanEnabled(false);
		// Zero numeric x labels leaves only the text labels added above.
		multipleSeriesRenderer.setXLabels(0);
		multipleSeriesRenderer.setYLabels(numY);
		// setRange further down sets the x and y limits again from rang, so its values are the
		// ones used, as with setYAxisMax(5).
		multipleSeriesRenderer.setXAxisMax(startXi - 0.5);
		multipleSeriesRenderer.setAxesColor(Color.BLACK);
		multipleSeriesRenderer.setYLabelsAlign(Paint.Align.LEFT);
		multipleSeriesRenderer.setFitLegend(false);
		multipleSeriesRenderer.setClickEnabled(false);

		multipleSeriesRenderer.setShowAxes(true);
		multipleSeriesRenderer.setZoomButtonsVisible(false);
		// Called after the label loop, so 0.2 is the bar spacing in effect.
		multipleSeriesRenderer.setBarSpacing(0.2);

		multipleSeriesRenderer.setShowGrid(true);
		multipleSeriesRenderer.setInScroll(true);
		// 让图表是否缩放
		multipleSeriesRenderer.setZoomEnabled(false, false);
		multipleSeriesRenderer.setPanEnabled(false, false);
		multipleSeriesRenderer.setClickEnabled(false);

		multipleSeriesRenderer.setApplyBackgroundColor(true);
		// 设置图表渲染参数
		multipleSeriesRenderer.setBackgroundColor(Color.WHITE);
		multipleSeriesRenderer.setMarginsColor(Color.WHITE);
		multipleSeriesRenderer.setXLabelsColor(Color.BLACK);
		multipleSeriesRenderer.setYLabelsColor(0, Color.BLACK);
		multipleSeriesRenderer.setShowLabels(true);
		multipleSeriesRenderer.setShowLegend(true);

		multipleSeriesRenderer.setYLabelsPadding(-5f);
		multipleSeriesRenderer.setYAxisMax(5d);

		multipleSeriesRenderer.setLabelsTextSize(18f);
		multipleSeriesRenderer.setXLabelsPadding(18f);
		multipleSeriesRenderer.setAxisTitleTextSize(10f);// 设置轴标题文字的大小
		multipleSeriesRenderer.setChartTitleTextSize(24f);

		// Counts the renderers added in the series loop, one per drawn series.
		int length = multipleSeriesRenderer.getSeriesRendererCount();
		multipleSeriesRenderer.setChartTitle(maintitle);
		multipleSeriesRenderer.setLabelsColor(Color.BLACK);
		// 设置图例文本大小
		multipleSeriesRenderer.setLegendTextSize(18);
		// 设置x轴y轴范围大小
		multipleSeriesRenderer.setRange(rang);

		// Zero alpha makes the margins transparent, replacing the white set earlier.
		multipleSeriesRenderer.setMarginsColor(0x00888888);
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = multipleSeriesRenderer
					.getSeriesRendererAt(i);

			seriesRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
			seriesRenderer.setChartValuesTextSize(18f);
			seriesRenderer.setDisplayChartValues(fillPoint);
		}
		GraphicalView chamView = null;
		if (SportTableActivity.isZZt) {
			// isZZt is cleared so the next call draws a line chart unless the flag is set again.
			chamView = ChartFactory.getBarChartView(con, dataset, multipleSeriesRenderer,BarChart.Type.DEFAULT);
			SportTableActivity.isZZt =false;
		}else{
			chamView = ChartFactory.getLineChartView(con, dataset, multipleSeriesRenderer);
		}
		if(SportTableActivity.isFrom){
			multipleSeriesRenderer.setShowLegend(false);
		}
		chamView.setFocusable(false);
		return chamView;
	}

}
