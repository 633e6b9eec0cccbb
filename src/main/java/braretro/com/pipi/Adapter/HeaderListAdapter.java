package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import braretro.com.pipi.R;

/**
 * The groups shared by the Friends and Messages tabs: a header text per group, always open, whose
 * children are found in the map under that text. Subclasses draw the children.
 */
public abstract class HeaderListAdapter<T> extends BaseExpandableListAdapter {
    /**
     * The activity that inflates the rows; subclasses use it to start screens.
     */
    protected Activity context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, children
    private HashMap<String, List<T>> _listDataChild;

    /**
     * The lists are held, not copied, so the caller's later changes show once it notifies the
     * adapter.
     */
    public HeaderListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<T>> listChildData) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public int getGroupCount() {
        return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map is an empty group rather than an error.
        List<T> list = _listDataChild.get(_listDataHeader.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _listDataHeader.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        // The list asks only for child positions below getChildrenCount, which is 0 for a header
        // without a list.
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so the list may not keep rows matched to items across data
        // changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused header view is only given its new text.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_list_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_header)).setText(_listDataHeader.get(groupPosition));

        // Every group stays open; the fragments remove the expand arrow.
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }
}
