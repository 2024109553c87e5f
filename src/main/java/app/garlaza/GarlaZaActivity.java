/*
 * Runs a two-step pipe-route wizard for one correlation. A map is paired first with a node-editing
 * panel and then with a per-segment data panel. onCreate builds the calculator and route editor
 * and shows the node panel. onViewReady selects node 0 and adds the map. onNodeConfirm
 * recalculates segments and swaps in the data panel. onDataReady selects segment 0, and the arrow
 * callbacks step through segments. Confirming, or accepting the leave dialog, saves the route and
 * restarts the correlation. A single Timer delays panel swaps and posts each task back to the UI
 * thread. drawPipe needs mapFragment to exist.
 */
package app.garlaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseActivity;
import app.correlation.logic.CorrelationCalculator;
import app.core.ProjectState;
import app.leak.calc.PrefUtils;
import app.mapsupport.MapFileUtil;
import app.mapsupport.OverlayType;
import app.res.ids.DimenIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.ui.map.MapFragment;
import app.pipe.segment.PipeRouteEditor;
import app.ui.pipe.NodeFragment;
import app.ui.pipe.NodeKind;
import app.ui.pipe.PipeInputFragment;
import app.dialogs.UserInteractionDialog;
import app.deployment.device.Device;
import app.deployment.device.DeviceDeployment;
import app.deployment.logger.LoggerDevice;
import app.deployment.logger.LoggerDeployment2;
import geo.model.GeoPoint;
import melbetix.pipe.PipeNode2;

import eu.alvavan.common.android.model.db.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;

public class GarlaZaActivity extends BaseActivity implements
		NodeFragment.NodeFragmentListener,
		CorrelationCalculator.CalculationListener, MapFragment.MapListener,
		PipeRouteEditor.EditorListener,
		PipeInputFragment.PipeInputCallbacks, UserInteractionDialog.ButtonListener {

	/**
	 * Delay before panels are swapped after node confirmation or when returning to node selection.
	 * The 600 ms delay in showNodeSelection is separate from this one.
	 */
	private static int refreshDelayMs = 1000;
	/**
	 * Boxed because the editor's selectNode also takes null to clear the selection, as
	 * onNodeConfirm does.
	 */
	private static Integer zeroIndex = 0;

	protected int correlationId;
	protected String correlationName;

	private NodeFragment nodeFragment;
	private MapFragment mapFragment;

	protected PipeRouteEditor pipeModel;
	protected CorrelationCalculator pipeHelper;

	private PipeInputFragment dataFragment;

	/**
	 * Holds a length from onMeasure until the "segment_length" dialog is answered. A primary click
	 * forwards it to the data panel, and a secondary click drops it.
	 */
	private Integer segmentLength;

	private FragmentManager fragmentManager = getSupportFragmentManager();

	private NodeKind selectedNode;
	/**
	 * Set by map gestures and cleared when the node role changes. While it is false,
	 * centerMapOnNode leaves the selected node where it is.
	 */
	private boolean mapTouched = false;
	/**
	 * Becomes true once the data panel has been shown. After that, the "pipe_drawing" and
	 * "pipe_data" hints are no longer shown.
	 */
	private boolean dataShown = false;

	protected boolean leaving = false;

	/**
	 * TimerTask bodies run on the timer thread, so each one wraps its UI work in runOnUiThread.
	 * The timer is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();

	/**
	 * A route of type NO_PIPE gets a fresh initial segment, and any other route type is reloaded
	 * from storage before the segment count is toasted.
	 */
	private void initPipeModel() {
		pipeModel = new PipeRouteEditor(correlationId, this).setListener(this);
		if (pipeModel.getRouteType() == CalculationResult.NO_PIPE) {
			pipeModel.createInitialSegment(true);
		} else {
			pipeModel.reload();
		}
		Toast.makeText(this, "Segments : " + pipeModel.getSegments().size(),
				Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * CLEAR_TASK together with NEW_TASK replaces the current task with a fresh launch. If the
	 * package has no launch intent, nothing happens and this activity stays open.
	 */
	private void restartApp() {
		Intent intent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Converts the node panel's centre pixel into map coordinates and moves the selected node
	 * there. This only happens once the map has been touched.
	 */
	private void centerMapOnNode() {
		if (mapTouched) {
			int x = nodeFragment.getCenterX();
			int y = nodeFragment.getCenterY();
			LatLong mid = mapFragment.fromScreenPixels(x, y);
			pipeModel.moveSelectedNode(new GeoPoint(mid.latitude, mid.longitude));
		}
	}

	/**
	 * Pending field edits are committed first, so that the route saved here contains the values
	 * last typed.
	 */
	private void finishWizard() {
		commitSegmentEdits();
		pipeModel.saveRoute(this);
		pipeHelper.restartCorrelation(correlationId);
	}

	private void setPipeSelected(boolean onOff) {
		pipeModel.moveSelection(onOff);
	}

	/**
	 * Commits the current segment, then steps the index by one. An out-of-range index leaves the
	 * selection unchanged. With 3 segments and index 1 selected, moving forward gives n = 2, which
	 * equals count - 1, so the confirm button appears.
	 */
	private void moveSegment(boolean forward) {
		commitSegmentEdits();
		Integer n;
		if (forward) {
			n = pipeModel.getSelectedSegmentIndex() + 1;
		} else {
			n = pipeModel.getSelectedSegmentIndex() - 1;
		}
		if (pipeModel.isValidSegmentIndex(n)) {
			pipeModel.selectSegment(n);
			dataFragment.updateArrowButtons(pipeModel.getSegmentCount(),
					pipeModel.getSelectedSegmentIndex());
			mapFragment.animateToPosition(new LatLong(pipeModel
					.getSelectedSegmentMidpoint().getLat(), pipeModel
					.getSelectedSegmentMidpoint().getLon()));
			dataFragment.showPipe(pipeModel.getSelectedSegment());
			if (n == pipeModel.getSegmentCount() - 1) {
				dataFragment.showConfirmButton();
			}
		}
	}

	/**
	 * The node panel is reused. Its left and right ends show the serial and icon of the
	 * correlation's first and second logger deployments.
	 */
	private void showNodeFragment() {
		if (nodeFragment == null) {
			nodeFragment = new NodeFragment();
		}
		nodeFragment.setLeftNode(getNodeSerial(NodeKind.LEFT_NODE),
				getNodeIconId(NodeKind.LEFT_NODE));
		nodeFragment.setRightNode(getNodeSerial(NodeKind.RIGHT_NODE),
				getNodeIconId(NodeKind.RIGHT_NODE));
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(ViewIds.FRAGMENT_CONTAINER, nodeFragment);
		fragmentTransaction.commit();
		if (!dataShown) {
			showMessage("pipe_drawing");
		}
	}

	/**
	 * A new data panel is created on every call. The map container gets a bottom margin equal to
	 * the panel height, so the map stays above the panel.
	 */
	private void showDataFragment() {
		dataFragment = new PipeInputFragment();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(ViewIds.FRAGMENT_CONTAINER, dataFragment);
		fragmentTransaction.commit();
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout rlt = (RelativeLayout) findViewById(ViewIds.MAP_CONTAINER);
		rl.setMargins(0, 0, 0, (int) getResources().getDimension(DimenIds.BOTTOM_PANEL_HEIGHT));
		rlt.setLayoutParams(rl);
		if (!dataShown) {
			showMessage("pipe_data");
		}
		dataShown = true;
	}

	/**
	 * Centres the new map on node 0. The zoom comes from the intent extra "startingZoomLvl" and
	 * defaults to 19.
	 */
	private void showMapFragment() {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout rlt = (RelativeLayout) findViewById(ViewIds.MAP_CONTAINER);
		rl.setMargins(0, 0, 0, (int) getResources().getDimension(DimenIds.BOTTOM_PANEL_HEIGHT));
		rlt.setLayoutParams(rl);
		Intent intent = getIntent();
		if (intent != null) {
			mapFragment = MapFragment.newInstance(pipeModel
					.getNodeCoord(zeroIndex).getLat(), pipeModel
					.getNodeCoord(zeroIndex).getLon(),
					intent.getByteExtra("startingZoomLvl", (byte) 19));
		} else {
			mapFragment = new MapFragment();
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(ViewIds.MAP_CONTAINER, mapFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Values are cleared first, so stale lengths disappear when the editor returns null for the
	 * neighbour lengths or the total.
	 */
	private void refreshPipeViews() {
		nodeFragment.clearValues();
		Double[] pipelenghts = pipeModel.getNeighbourLengths();
		Double length = pipeModel.getTotalLength();
		if ((length != null) && (pipelenghts != null)) {
			nodeFragment.showValues(pipelenghts, length);
		}
	}

	/**
	 * The current node is first snapped to the screen centre, so the new neighbour is inserted
	 * relative to its final position.
	 */
	private void applyPipeOption(boolean addAfter) {
		centerMapOnNode();
		if (addAfter) {
			pipeModel.addNodeAfter();
		} else {
			pipeModel.addNodeBefore();
		}
	}

	private void resetPipeModel() {
		pipeModel.deleteNode();
	}

	/**
	 * Needs both fragments. The buttons stay disabled while the map animates to the selected node.
	 * After 600 ms the pipe is redrawn and the buttons are enabled again. The animation runs only
	 * if a node role is chosen or a node index is selected.
	 */
	private void showNodeSelection() {
		if (mapFragment != null) {
			if (nodeFragment != null) {
				nodeFragment.refreshNodes(selectedNode, pipeModel.nodeRoleAfterStart(
						pipeModel.getSelectedNodeIndex()), pipeModel.nodeRoleAtEnd(pipeModel.getSelectedNodeIndex()));
				nodeFragment.disableButtons();
				if ((selectedNode != NodeKind.NO_NODE)
						|| (pipeModel.getSelectedNodeIndex() != null)) {
					mapFragment.animateToPosition(new LatLong(pipeModel
							.getSelectedNodeCoord().getLat(), pipeModel
							.getSelectedNodeCoord().getLon()));
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(() -> {
								drawPipe();
								nodeFragment.showNodeMarker(NodeKind.INTERMEDIATE_NODE);
								nodeFragment.enableButtons();
							});
						}
					}, 600);
				}
			}
		}
	}

	/**
	 * Refreshes the logger from the database before reading its serial. An unknown deployment id
	 * yields an empty string.
	 */
	private String getLoggerSerial(int id) {
		String serial = "";
		DeviceDeployment ld = (LoggerDeployment2) ProjectState.getInstance()
				.getCorrelationStore().getDeploymentById(id);
		if (ld != null) {
			Device logger = (LoggerDevice) ld.getDevice();
			ProjectState.getDatabase().getDb().getLoggerDao().refresh((Logger) logger);
			serial = String.valueOf(logger.getSerialNo());
		}
		return serial;
	}

	/**
	 * The marker colour is derived from the stored leak score and the sound-signal flag for this
	 * id, with a fixed factor of 1.0.
	 */
	private Integer getLoggerIconId(int id) {
		return MapFileUtil.getLeakColor(
				this,
				PrefUtils.getLeakScoreById(id),
				PrefUtils.hasSoundSignalById(id), 1.0);
	}

	@Override
	public void onCenterAction() {
		resetPipeModel();
		refreshPipeViews();
	}

	/**
	 * Commits edits and clears the segment selection. After refreshDelayMs the node panel is shown
	 * again.
	 */
	public void resetToNodeSelection() {
		commitSegmentEdits();
		pipeModel.selectSegment(null);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> showNodeFragment());
			}
		}, refreshDelayMs);
	}

	/**
	 * The calculator's selected correlation, when present, overrides the id from the launch
	 * intent. showDetailsFragment is always true, and the name is added only when it is known.
	 */
	protected Intent createResultIntent() {
		Intent resultData = new Intent();
		if (pipeHelper.getSelectedCorrelation() != null) {
			correlationId = pipeHelper.getSelectedCorrelation().getId();
		}
		resultData.putExtra("correlationId", correlationId);
		resultData.putExtra("showDetailsFragment", true);
		if (correlationName != null) {
			resultData.putExtra("correlationName", correlationName);
		}
		return resultData;
	}

	@Override
	public void onMeasure(Integer length) {
		this.segmentLength = length;
		showMessage("segment_length");
	}

	/**
	 * Writes the data panel's diameter, material and length into the selected segment. It does so
	 * only while a segment is selected and the panel is visible.
	 */
	public void commitSegmentEdits() {
		if ((pipeModel.getSelectedSegmentIndex() != null) && dataFragment.isVisible()) {
			pipeModel.updateSelectedSegment(
					dataFragment.getPipeDiameter(),
					dataFragment.getMaterial(), dataFragment.getLength());
		}
	}

	@Override
	public void onNext() {
		moveSegment(false);
	}

	@Override
	public void onRightAction() {
		setPipeSelected(true);
		refreshPipeViews();
	}

	@Override
	public void onSideAction(boolean onOff) {
		applyPipeOption(onOff);
		refreshPipeViews();
	}

	/**
	 * Snaps the node to the centre, rebuilds the segments from the nodes and clears the node
	 * selection. The data panel follows after a delay.
	 */
	@Override
	public void onNodeConfirm() {
		centerMapOnNode();
		pipeModel.recalculateSegments();
		pipeModel.selectNode(null);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> showDataFragment());
			}
		}, refreshDelayMs);
	}

	@Override
	public void onMapReady() {
		// Node 0 is selected before zooming, so the first view starts from the route's first node.
		pipeModel.selectNode(zeroIndex);
		if (mapFragment != null) {
			mapFragment.zoomToFit();
		}
	}

	/**
	 * Down, move and up events all redraw the pipe and snap the selected node to the screen
	 * centre. Any other action is ignored.
	 */
	@Override
	public void onMapTouch(MotionEvent event, MapView mapView) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			mapTouched = true;
			drawPipe();
			centerMapOnNode();
			refreshPipeViews();
		}
	}

	@Override
	public void onRemove() {
		moveSegment(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onSecondaryClick(String type) {
		super.onSecondaryClick(type);
		switch (type) {
		case "leave_garlaza":
			setResult(RESULT_OK, createResultIntent());
			finish();
			break;
		case "segment_length":
			// Declining discards the measured length, so a later primary click forwards null.
			segmentLength = null;
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewReady() {
		// The map is created only on the first call. Later calls only reselect node 0 and refresh
		// the lengths.
		pipeModel.selectNode(zeroIndex);
		refreshPipeViews();
		if (mapFragment == null) {
			showMapFragment();
		}
	}

	@Override
	public void onPrimaryClick(String type) {
		super.onPrimaryClick(type);
		switch (type) {
		case "leave_garlaza":
			leaving = true;
			finishWizard();
			break;
		case "calc_failed":
			restartApp();
			break;
		case "segment_length":
			// If the data panel is not visible, the length is kept rather than cleared.
			if ((dataFragment != null) && dataFragment.isVisible()) {
				dataFragment.dispatchAction(segmentLength);
				segmentLength = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With a single segment there is nothing to step to, so the confirm button is shown at once.
	 */
	@Override
	public void onDataReady() {
		pipeModel.selectSegment(0);
		dataFragment.showPipe(pipeModel.getSelectedSegment());
		dataFragment.updateArrowButtons(pipeModel.getSegmentCount(),
				pipeModel.getSelectedSegmentIndex());
		if (pipeModel.getSegmentCount() == 1) {
			dataFragment.showConfirmButton();
		}
	}

	@Override
	public void onSelectionChanged() {
		drawPipe();
	}

	@Override
	public void onCalculationFailed(CalculationResult result, String exception) {
		showMessageWithTitle("calc_failed", exception);
	}

	@Override
	public void onBackPressed() {
		// In the data step, back returns to node editing. Otherwise back asks whether to leave.
		if ((dataFragment != null) && dataFragment.isVisible()) {
			resetToNodeSelection();
		} else {
			showMessage("leave_garlaza");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.PIPE_WIZARD);
		// Without extras, correlationId stays 0 and the title is left unchanged. The route editor
		// is built before showNodeFragment, which reads its correlation.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			correlationId = extras.getInt("correlationId");
			correlationName = extras.getString("correlationName");
			setActionBarTitle(((correlationName != null) && !correlationName
							.isEmpty()) ? correlationName :
					getResources().getString(StringIds.PIPE_WIZARD_TITLE)
			);
		}
		pipeHelper = new CorrelationCalculator(this, this);
		initPipeModel();
		showNodeFragment();
	}

	@Override
	protected void onDestroy() {
		// The timer, the calculator and the editor listener are released before the references are
		// cleared, so their tasks and callbacks stop reaching this activity.
		timer.cancel();
		pipeHelper.release();
		pipeModel.detachListener();
		pipeHelper = null;
		pipeModel = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelete() {
		setPipeSelected(false);
		refreshPipeViews();
	}

	@Override
	public void onNodeRoleChanged(NodeKind selectedNode) {
		mapTouched = false;
		this.selectedNode = selectedNode;
		showNodeSelection();
	}

	/**
	 * Clears the map layers and draws one pipe per consecutive node pair, so n nodes give n - 1
	 * pipes. The segment whose index equals the selected index is highlighted. In the markers, the
	 * first node is drawn as the left logger and the last node as the right logger. Inner nodes
	 * get a generic unnamed marker. A single node is drawn only as the left logger.
	 */
	public void drawPipe() {
		mapFragment.getPositionObserver().clearLayers();
		List<PipeNode2> nodes = this.pipeModel.getNodes();
		for (int i = 0; i < (nodes.size() - 1); i++) {
			LatLong from = new LatLong(nodes.get(i).getLat(), nodes.get(i)
					.getLon());
			LatLong to = new LatLong(nodes.get(i + 1).getLat(), nodes.get(i + 1)
					.getLon());
			// equals returns false when no segment is selected, because the selected index is then
			// null.
			boolean selected = Integer.valueOf(i).equals(
					pipeModel.getSelectedSegmentIndex());
			mapFragment.getPositionObserver().addPipe(from, to, selected);
		}
		for (int i = 0; i < nodes.size(); i++) {
			int iconId;
			OverlayType type;
			String name = null;
			if (i == 0) {
				iconId = getNodeIconId(NodeKind.LEFT_NODE);
				type = getNodeType(NodeKind.LEFT_NODE);
				name = getNodeSerial(NodeKind.LEFT_NODE);
			} else if (i == (nodes.size() - 1)) {
				iconId = getNodeIconId(NodeKind.RIGHT_NODE);
				type = getNodeType(NodeKind.RIGHT_NODE);
				name = getNodeSerial(NodeKind.RIGHT_NODE);
			} else {
				type = OverlayType.PIPE_NODE;
				iconId = MapFileUtil.getTypeColor(type);
			}
			mapFragment.getPositionObserver().addMarker(
					type,
					new LatLong(nodes.get(i).getLat(), nodes.get(i).getLon()),
					name, iconId);
		}
		mapFragment.getPositionObserver().flushLayers();
	}

	/**
	 * Only the two end nodes map to LOGGER. Every other kind yields null.
	 */
	protected OverlayType getNodeType(NodeKind selectedNode) {
		OverlayType type = null;
		switch (selectedNode) {
		case LEFT_NODE:
			type = OverlayType.LOGGER;
			break;
		case RIGHT_NODE:
			type = OverlayType.LOGGER;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Kinds other than LEFT_NODE and RIGHT_NODE get icon id 0.
	 */
	protected int getNodeIconId(NodeKind selectedNode) {
		int iconId = 0;
		switch (selectedNode) {
		case LEFT_NODE:
			iconId = getLoggerIconId(pipeModel.getCorrelation()
					.getLoggerDeploymentId1());
			break;
		case RIGHT_NODE:
			iconId = getLoggerIconId(pipeModel.getCorrelation()
					.getLoggerDeploymentId2());
			break;
		default:
			break;
		}
		return iconId;
	}

	@Override
	public void onConfirm() {
		leaving = true;
		finishWizard();
	}

	/**
	 * Kinds other than LEFT_NODE and RIGHT_NODE get an empty name, as the inner markers in
	 * drawPipe do.
	 */
	protected String getNodeSerial(NodeKind selectedNode) {
		String name = "";
		switch (selectedNode) {
		case LEFT_NODE:
			name = getLoggerSerial(pipeModel.getCorrelation()
					.getLoggerDeploymentId1());
			break;
		case RIGHT_NODE:
			name = getLoggerSerial(pipeModel.getCorrelation()
					.getLoggerDeploymentId2());
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Quality reports are received but ignored here.
	 */
	@Override
	public void onQualityReported(CalculationResult result, int quality) {
	}
}
