/*
 * Binds the parsed search results to rows showing name and floor. A tap on a row's location icon
 * becomes a SELECTED_DEST event on the shared MyObservable, carrying that row's IndoorPoiItem. The
 * adapter does not know who consumes the event; in IndoorSearchDestActivity the observer turns it
 * into the returned destination.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garretix.waicproject.R;

import java.util.ArrayList;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.indoor.bean.IndoorPoiItem;

public class IndoorSearchResultAdapter extends
        RecyclerView.Adapter<IndoorSearchResultAdapter.ViewHolder> {
    private Context context;
    /**
     * The list object passed in by the activity; binding and getItemCount read it directly.
     */
    private ArrayList<IndoorPoiItem> poiItemArrayList;
    private LayoutInflater layoutInflater;
    /**
     * One row layout serves every position; viewType is ignored in onCreateViewHolder.
     */
    private final int layoutId = R.layout.view_indoor_searchresultitem_layout;


    public IndoorSearchResultAdapter(ArrayList<IndoorPoiItem> poiItemArrayList,
                                     Context context) {
        this.poiItemArrayList = poiItemArrayList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself.
        View view = layoutInflater.inflate(layoutId, parent, false);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        /**
         * 获取当前item
         */
        final IndoorPoiItem poiItem = poiItemArrayList.get(position);

        /**
         * 赋值
         */
        holder.getPointNameTextView().setText(poiItem.getDisplay());
        // Trailing spaces pad the floor text, e.g. "F1" is shown as "F1    ".
        holder.getFloorNumTextView().setText(poiItem.getFloorName()+"    ");

        // The listener is replaced on each bind and captures this position's poiItem, so a
        // recycled row reports its current item.
        holder.getLocationImageView().setOnClickListener(view -> {
            // Observers match the SELECTED_DEST id and then cast the value to IndoorPoiItem.
            ObservBean<IndoorPoiItem> observBean=new ObservBean<>(ObservEnum.SELECTED_DEST.getId(), poiItem);
            MyObservable.getInstance().notifyChange(observBean);
        });
    }

    @Override
    public int getItemCount() {
        return poiItemArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView pointNameTextView;
        private AppCompatTextView floorNumTextView;
        private ImageView locationImageView;
        private AppCompatTextView pointTypeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pointNameTextView = (AppCompatTextView) itemView.findViewById(R.id.pointName_TextView);
            floorNumTextView = (AppCompatTextView) itemView.findViewById(R.id.floorNum_TextView);
            locationImageView = (ImageView) itemView.findViewById(R.id.location);
            pointTypeTextView = (AppCompatTextView) itemView.findViewById(R.id.pointType_TextView);

        }


        public AppCompatTextView getPointNameTextView() {
            return pointNameTextView;
        }

        public AppCompatTextView getFloorNumTextView() {
            return floorNumTextView;
        }

        public ImageView getLocationImageView() {
            return locationImageView;
        }

        public AppCompatTextView getPointTypeTextView() {
            return pointTypeTextView;
        }
    }
}
