/*
 * Test screen whose seek bars and buttons are wired to listeners built around this activity.
 * runTest packs the distance and angle seek bar values, together with an event and a turn side,
 * into an UPDATE_NAVI broadcast. sendSpeed broadcasts a speed in a SET_SPEED intent.
 */
package cn.talravan.hondahack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import cn.talravan.utils.DebugLog;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Further down, the distance unit bar is restored from nav_distance_unit before its
		// listener is attached, so restoring the saved value does not fire that listener.
		setContentView(R.layout.activity_test);

		((SeekBar) findViewById(R.id.speedSeekBar)).setOnSeekBarChangeListener(new SpeedSeekBarListener(this));

		((SeekBar) findViewById(R.id.angleSeekBar)).setOnSeekBarChangeListener(new AngleOffsetListener(this));

		((SeekBar) findViewById(R.id.distanceSeekBar)).setOnSeekBarChangeListener(new DistanceSeekBarListener(this));

		((SeekBar) findViewById(R.id.distanceUnitSeekBar)).setProgress(PreferenceManager.getDefaultSharedPreferences(this).getInt("nav_distance_unit", -1));

		((SeekBar) findViewById(R.id.distanceUnitSeekBar)).setOnSeekBarChangeListener(new DistanceUnitSeekBarListener(this));

		(findViewById(R.id.startNavi)).setOnClickListener(new StartNaviClickListener(this));

		(findViewById(R.id.stopNavi)).setOnClickListener(new StopNaviClickListener(this));

		(findViewById(R.id.sendRoundaboutEnter)).setOnClickListener(new RoundaboutEnterClickListener(this));
		
		(findViewById(R.id.sendRoundaboutExit)).setOnClickListener(new RoundaboutExitClickListener(this));
		
		(findViewById(R.id.sendTurnLeft)).setOnClickListener(new TurnLeftClickListener(this));

		(findViewById(R.id.sendTurnRight)).setOnClickListener(new TurnRightClickListener(this));

		(findViewById(R.id.sendStright)).setOnClickListener(new StraightClickListener(this));

		(findViewById(R.id.sendRoundaboutEnterAndExitLeft)).setOnClickListener(new RoundaboutLeftClickListener(this));

		(findViewById(R.id.sendRoundaboutEnterAndExitRight)).setOnClickListener(new RoundaboutRightClickListener(this));
		
		(findViewById(R.id.sendDestination)).setOnClickListener(new DestinationClickListener(this));

		(findViewById(R.id.sendStreet)).setOnClickListener(new StreetClickListener(this));
		
		(findViewById(R.id.showLog)).setOnClickListener(new ErrorLogClickListener(this, this));


	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Reads the distance and angle bars at call time, so each broadcast reflects their current
	 * positions. Every extra is also written to the debug log.
	 */
	void runTest(int event, int turnSide) {
		Intent i = new Intent("cn.talravan.hondahack.UPDATE_NAVI");
		int distance = (((SeekBar) findViewById(R.id.distanceSeekBar)).getProgress());

		DebugLog.logMessage("distance: " + distance);
		i.putExtra("distance", distance);

		DebugLog.logMessage("turnSide: " + turnSide);
		i.putExtra("turnSide", turnSide);

		DebugLog.logMessage("event: " + event);
		i.putExtra("event", event);

		// The angle bar is offset by one. Progress 0 sends -1, and progress 91 sends 90.
		int turnAngle = ((SeekBar) findViewById(R.id.angleSeekBar)).getProgress() - 1;

		DebugLog.logMessage("angle: " + turnAngle);

		i.putExtra("angle", turnAngle);

		// Event 2 gets a different sample street name from every other event.
		i.putExtra("street", event == 2 ? "这是自定义路名" : "这是路名");

		sendBroadcast(i);
	}
	
	/**
	 * Broadcasts the given speed unchanged as the speed extra.
	 */
	void sendSpeed(int speed) {
		Intent intent = new Intent("cn.talravan.hondahack.SET_SPEED");

		intent.putExtra("speed", speed);

		sendBroadcast(intent);
	}

}
