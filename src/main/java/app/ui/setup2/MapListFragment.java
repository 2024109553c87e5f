/*
 * Shows the downloadable maps as a two-level expandable list and asks the user to confirm a pick
 * before handing it to the hosting activity. onAttach sets the host listener and the downloader,
 * and onCreateView finds the list view. onStart then either downloads the map list or redisplays
 * the kept one. A fetched list arrives in onMapsLoaded and is posted to the UI thread, sorted in
 * place and bound to an adapter. Group and child clicks lead to confirmDownload, which stores the
 * entry in selectedMap; the dialog buttons then either report that entry to the host or clear it.
 */
package app.ui.setup2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.main.data.mapdownload.ListEntry;
import app.main.data.mapdownload.MapDownloader;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.fragments.BaseFragment;
import app.ui.setup.GrandChildListView;
import app.ui.expandlist.ExpandableDeviceAdapter;

import java.util.Collections;
import java.util.List;

public class MapListFragment extends BaseFragment implements
    ExpandableListView.OnChildClickListener,
    ExpandableListView.OnGroupClickListener,
    MapDownloader.DownloadListener {
  private ExpandableListView mapListView;
  /**
   * Null until a list is shown, which makes onStart fetch one; click handlers resolve group
   * positions against it, so it must be the same sorted list the adapter got.
   */
  private List<ListEntry> maps;
  private MapSelectionListener listener;
  private MapDownloader downloader;
  private ListEntry selectedMap;

  private void updateMaps(List<ListEntry> mapList) {
    showMaps(mapList);
  }

  /**
   * Sorts groups by ListEntry's natural order, then each group's own children, in place, so
   * adapter positions equal indices into maps; deeper levels are left as they are.
   */
  private void sortMaps(List<ListEntry> maps) {
    Collections.sort(maps);
    for (ListEntry item : maps) {
      if (item.getChildren().size() > 0) {
        Collections.sort(item.getChildren());
      }
    }
  }

  /**
   * Keeping the list lets later click positions be resolved and lets onStart redisplay it without
   * another download.
   */
  public void showMaps(List<ListEntry> maps) {
    this.maps = maps;

    sortMaps(maps);

    ExpandableDeviceAdapter adapter = new ExpandableDeviceAdapter(getActivity(), maps, this);
    mapListView.setAdapter(adapter);
    mapListView.setOnChildClickListener(this);
    mapListView.setOnGroupClickListener(this);
  }

  public void confirmDownload(ListEntry entry) {
    selectedMap = entry;
    // free space on external storage in GB
    double availableGb = Environment.getExternalStorageDirectory().getFreeSpace() / 1024.0 / 1024.0 / 1024.0;
    String msg = String.format(getResources().getString(StringIds.confirm_download_format),
        entry.getName(), entry.getSize(), availableGb);
    showDialogWithText("confirm_download", msg);
  }

  @Override
  public void onSecondaryClick(String tag) {
    dialog.dismiss();
    // Reports the entry stored by confirmDownload; listener is null once the fragment is detached.
    listener.onMapSelected(selectedMap);
  }

  @Override
  public void onPrimaryClick(String tag) {
    dialog.dismiss();
    selectedMap = null;
  }

  @Override
  public void onMapsLoaded(final List<ListEntry> maps) {
    Activity parent = getActivity();
    if (parent != null) {
      parent.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateMaps(maps);
        }
      });
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast fails when the host does not implement MapSelectionListener, and that is rethrown
    // with the host's description.
    try {
      listener = (MapSelectionListener) activity;
      downloader = new MapDownloader(activity,
          getString(StringIds.map_download_title),
          getString(StringIds.map_download_message),
          this
      );
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    // A GrandChildListView resolves the click against its own grandchild list; otherwise the child
    // is taken from the clicked group, and only groups with children qualify.
    if (parent instanceof GrandChildListView) {
      confirmDownload(((GrandChildListView) parent).getGrandChildMaps().get(childPosition));
    } else {
      ListEntry entry = maps.get(groupPosition);
      if (entry.hasChildren()) {
        confirmDownload(entry.getChildren().get(childPosition));
      }
    }
    // Returning false leaves the click to the list's default handling.
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_list, container, false);

    mapListView = view.findViewById(ViewIds.mapList);
    mapListView.setSmoothScrollbarEnabled(true);
    mapListView.setGroupIndicator(null);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
    // onStart uses the downloader, so it relies on onAttach having run first.
    downloader = null;
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    ListEntry entry = maps.get(groupPosition);
    // A group with no children is itself a map and is confirmed directly; a group with children
    // only expands, through the default handling allowed by returning false.
    if (!entry.hasChildren()) {
      confirmDownload(entry);
    }
    return false;
  }

  @Override
  public void onStart() {
    super.onStart();

    // has maps been set?
    if (maps == null) {
      // no - download the map list
      downloader.download("https://vendor.example//mapsFrgVectMaps/mapfile.xml","mapfile.xml");
    } else {
      // yes - show them
      showMaps(maps);
    }
  }

  public interface MapSelectionListener {
    void onMapSelected(ListEntry map);
  }
}
