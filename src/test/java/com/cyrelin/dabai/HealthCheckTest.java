/*
 * Robolectric tests of the health check screens. The grid of HealthCheckMainActivity opens one
 * screen per measure and the sport report. Each trend screen lists its charts in mLvXy, and each
 * item keeps its LineData in a private field named data, which is read by reflection. charts and
 * readingDays treat the last data set of each chart as its readings and return their values or
 * their day labels. Readings are stored first through HealthControllerTask.addHealth, passed to
 * reply, so a screen built afterwards loads them. SportTableActivity's totals and its achartengine
 * chart are checked the same way, through the chart's dataset and renderer fields.
 */
package com.cyrelin.dabai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelin.dabai.http.task.HealthControllerTask;
import com.cyrelin.dabai.model.HealthBlood;
import com.cyrelin.dabai.ui.SportTableActivity;
import com.cyrelin.dabai.ui.healthcheck2.BMIActivity;
import com.cyrelin.dabai.ui.healthcheck2.HealthCheckMainActivity;
import com.cyrelin.dabai.ui.healthcheck2.HealthDoctorSuggestion;
import com.cyrelin.dabai.ui.healthcheck2.TWActivity;
import com.cyrelin.dabai.ui.healthcheck2.TiWActivity;
import com.cyrelin.dabai.ui.healthcheck2.XNSActivity;
import com.cyrelin.dabai.ui.healthcheck2.XTActivity;
import com.cyrelin.dabai.ui.healthcheck2.XYActivity;
import com.cyrelin.dabai.ui.healthcheck2.XYangActivity;
import com.cyrelin.dabai.ui.healthcheck2.XZActivity;
import com.cyrelin.dabai.ui.healthcheck2.YWActivity;
import com.cyrelin.dabai.ui.healthchek.XueYaActivity;
import com.cyrelin.dabai.ui.healthlr.XylrActivity;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HealthCheckTest extends ServerTest {

	/**
	 * getDeclaredField looks only on the owner's own class, not its superclasses, and throws
	 * NoSuchFieldException if the name is not declared there.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The data of each chart on a trend screen. */
	private static List<LineData> chartData(final Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.mLvXy);
		waitFor(new Condition() {
			public boolean met() {
				return list.getAdapter() != null;
			}
		});
		// This fails the test if waitFor came back with no adapter set.
		assertNotNull(list.getAdapter());
		List<LineData> charts = new ArrayList<LineData>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			charts.add((LineData) field(list.getAdapter().getItem(i), "data"));
		}
		return charts;
	}

	/** The readings of a chart: the data set drawn last. */
	private static LineDataSet readings(LineData data) {
		// The last data set is read as the readings; any sets drawn before it are ignored here.
		return data.getDataSets().get(data.getDataSets().size() - 1);
	}

	/** The values of each chart on a trend screen. */
	private static List<float[]> charts(final Activity screen) throws Exception {
		List<float[]> charts = new ArrayList<float[]>();
		for (LineData data : chartData(screen)) {
			float[] values = new float[readings(data).getEntries().size()];
			for (int k = 0; k < values.length; k++) {
				// getValue is the y value of each entry, kept in entry order.
				values[k] = readings(data).getEntries().get(k).getValue();
			}
			charts.add(values);
		}
		return charts;
	}

	/** The x label of each reading of each chart on a trend screen. */
	private static List<List<String>> readingDays(final Activity screen) throws Exception {
		List<List<String>> charts = new ArrayList<List<String>>();
		for (LineData data : chartData(screen)) {
			List<String> days = new ArrayList<String>();
			for (Entry reading : readings(data).getEntries()) {
				// getXIndex points into the chart's shared x labels, so each reading gives the day
				// label at its own index.
				days.add(data.getXLabels().get(reading.getXIndex()));
			}
			charts.add(days);
		}
		return charts;
	}

	@Test
	public void hubOpensEachMeasureAndTheSportReport() {
		HealthCheckMainActivity hub = Robolectric.buildActivity(HealthCheckMainActivity.class).setup().get();
		GridView grid = (GridView) hub.findViewById(R.id.grid_health);
		// The grid's order: position i must start screens[i], nine items in all.
		Class<?>[] screens = {XYActivity.class, XYangActivity.class, XZActivity.class, XTActivity.class,
				XNSActivity.class, BMIActivity.class, YWActivity.class, TiWActivity.class, SportTableActivity.class};
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void trendChartsPlotTheReadingsAndOpenHistoryFormAndAdvice() throws Exception {
		logIn(1);
		// records gives the stored readings the charts are compared with. Reading i is systolic at
		// index i of the first chart and diastolic at index i of the second.
		List<HealthBlood> stored = records(1, "BloodPressure", "28");
		XYActivity screen = Robolectric.buildActivity(XYActivity.class).setup().get();
		List<float[]> charts = charts(screen);
		assertEquals(2, charts.size());
		for (int i = 0; i < stored.size(); i++) {
			assertEquals(stored.get(i).getSystolic(), charts.get(0)[i], 0f);
			assertEquals(stored.get(i).getDiastolic(), charts.get(1)[i], 0f);
		}

		// In the custom action bar, the right image button opens XueYaActivity and the right image
		// view opens XylrActivity.
		View bar = screen.getSupportActionBar().getCustomView();
		bar.findViewById(R.id.mRightImgBtn).performClick();
		assertEquals(XueYaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		bar.findViewById(R.id.mRightImgview).performClick();
		assertEquals(XylrActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.mTvLookDoctorSugguest).performClick();
		Intent advice = shadowOf(screen).getNextStartedActivity();
		assertEquals(HealthDoctorSuggestion.class.getName(), advice.getComponent().getClassName());
		// The advice screen is told which measure it is for through type.
		assertEquals("BloodPressure", advice.getStringExtra("type"));
	}

	@Test
	public void lipidChartsShowEachValueUnderItsOwnTitle() throws Exception {
		logIn(1);
		// Stamped now so this reading is the newest one.
		final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		reply(new Call() {
			public void send(Handler handler) {
				// The non-empty values fill places 9 to 12 of the sixteen value arguments. The
				// charts list them as 5.1, 1.3, 2.8, 1.5, so the third and fourth charts take
				// places 12 and 11.
				HealthControllerTask.getInstance().addHealth(1, "BloodFat", now, "", "", "", "", "", "", "", "", "",
						"5.1", "1.3", "1.5", "2.8", "", "", "", handler);
			}
		});
		List<float[]> charts = charts(Robolectric.buildActivity(XZActivity.class).setup().get());
		// 总胆固醇, 甘油三酯, 低密度, 高密度: the newest reading comes first.
		float[] expected = {5.1f, 1.3f, 2.8f, 1.5f};
		// Index 0 of each chart is the newest reading.
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], charts.get(i)[0], 0f);
		}
	}

	/** The day the given number of days back, "yyyy-MM-dd". */
	private static String day(int daysBack) {
		// The 24L makes the product a long, so the milliseconds for many days back do not overflow
		// int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysBack * 24L * 3600 * 1000));
	}

	/** Stores a reading of user 3, taken days back, with the values at their places in addHealth. */
	private static void add(final String type, int daysBack, final String... values) throws InterruptedException {
		final String time = day(daysBack) + " 08:00:00";
		reply(new Call() {
			public void send(Handler handler) {
				// Arrays.copyOf pads to sixteen with null, so a caller names values only up to the
				// last place it uses; the padded places are null, not "".
				String[] v = Arrays.copyOf(values, 16);
				HealthControllerTask.getInstance().addHealth(3, type, time, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7],
						v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], handler);
			}
		});
	}

	@Test
	public void trendChartsLabelEachReadingWithItsOwnDay() throws Exception {
		logIn(3);
		// A BloodGlucose value goes at place 4 and its kind at place 5: 空腹 two days back, 餐后
		// today.
		add("BloodGlucose", 2, "", "", "", "", "5.2", "空腹");
		add("BloodGlucose", 0, "", "", "", "", "7.9", "餐后");
		add("Waistline", 1, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "88");
		// 空腹 and 餐后 readings each on their own chart, against their own days.
		assertEquals(Arrays.asList(Arrays.asList(day(2)), Arrays.asList(day(0))),
				readingDays(Robolectric.buildActivity(XTActivity.class).setup().get()));
		// TWActivity charts the Waistline reading stored at place 14 a day ago.
		assertEquals(Arrays.asList(Arrays.asList(day(1))), readingDays(Robolectric.buildActivity(TWActivity.class).setup().get()));
	}

	@Test
	public void doctorAdviceListsTheMeasuresAdviceAndSearches() throws Exception {
		logIn(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthDoctorSuggestion.class).putExtra("type", "BloodFat");
		HealthDoctorSuggestion screen = Robolectric.buildActivity(HealthDoctorSuggestion.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.mlvSuggeust);
		// Two advice rows for BloodFat; typing 甘油三酯 filters them at once to one.
		waitForRows(list, 2);
		((TextView) screen.findViewById(R.id.ed_search)).setText("甘油三酯");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("甘油三酯略高。", ((TextView) row.findViewById(R.id.tv_yj)).getText().toString());

		// With no advice loaded, a search lists nothing.
		screen = startUnreachable(HealthDoctorSuggestion.class, "HTTP_ERROR_NET");
		((TextView) screen.findViewById(R.id.ed_search)).setText("甘油三酯");
		// The screen started with HTTP_ERROR_NET has loaded no advice, and rows gives -1 for its
		// list after the search.
		assertEquals(-1, rows((ListView) screen.findViewById(R.id.mlvSuggeust)));
	}

	@Test
	public void sportReportShowsTheDaysTotalsAndAChartOfTheRange() throws Exception {
		logIn(1);
		SportTableActivity screen = Robolectric.buildActivity(SportTableActivity.class).setup().get();
		// The data file gives user 1 3200 and 2800 steps today (the layout shows 0 until then).
		waitForText(screen, R.id.tv_bxs, "6000");

		// tv_ztime opens the time range popup; tapping its tv_yz item closes it and reloads the
		// totals.
		screen.findViewById(R.id.tv_ztime).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_yz).performClick();
		// 21600 is the sum of the five readings plotted below: 2800 + 3200 + 4100 + 6500 + 5000.
		waitForText(screen, R.id.tv_bxs, "21600");

		// The chart is the first child of line_one, and its dataset and renderer fields are read
		// by reflection.
		GraphicalView chart = (GraphicalView) ((LinearLayout) screen.findViewById(R.id.line_one)).getChildAt(0);
		XYSeries values = ((XYMultipleSeriesDataset) field(chart, "dataset")).getSeriesAt(0);
		Map<Double, String> dates = ((XYMultipleSeriesRenderer) field(chart, "renderer")).getXTextLabels();
		// The steps of the week's readings, plotted newest first, each labelled with its own day.
		double[] plotted = { 2800, 3200, 4100, 6500, 5000 };
		int[] daysBack = { 0, 0, 1, 2, 4 };
		assertEquals(plotted.length, values.getItemCount());
		for (int i = 0; i < plotted.length; i++) {
			assertEquals(plotted[i], values.getY(i), 0);
			// Each x value maps to a text label in the renderer; both of today's readings map to
			// day(0).
			assertEquals(day(daysBack[i]), dates.get(values.getX(i)));
		}
	}
}
