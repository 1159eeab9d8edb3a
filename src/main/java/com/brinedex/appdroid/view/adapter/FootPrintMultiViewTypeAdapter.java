/*
 * Feeds a RecyclerView of footprint posts from one flat list of FootPrintItem rows, each tagged
 * with a FootPrintViewType that picks its layout. The constructor builds one DataBinder per type,
 * all sharing the same items list, and registers each with putBinder. onBindViewHolder sends each
 * holder to a binder by the holder's class, and each binder reads the row at the adapter-wide
 * position it is given. addItem, clearItems and removeLoadMore change the list without a change
 * notice, while the load-more setters rewrite the last row and notify it themselves. Taps inside
 * rows either start activities through open or post events on the default EventBus.
 */
package com.brinedex.appdroid.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.footprint.BannerItem;
import com.brinedex.appdroid.model.footprint.Comments;
import com.brinedex.appdroid.model.footprint.HotTagItem;
import com.brinedex.appdroid.model.footprint.User;
import com.brinedex.appdroid.model.index.Link;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.TBanner;
import com.brinedex.appdroid.third.photoview.PhotoViewItem;
import com.brinedex.appdroid.view.HotFootPrintActivity;
import com.brinedex.appdroid.view.PhotoViewActivity;
import com.brinedex.appdroid.view.RaidDetailActivity;
import com.brinedex.appdroid.view.UserFootPrintActivity;
import com.brinedex.appdroid.view.adapter.item.ActionItem;
import com.brinedex.appdroid.view.adapter.item.FootPrintHeader;
import com.brinedex.appdroid.view.adapter.item.FootPrintItem;
import com.brinedex.appdroid.view.adapter.item.ImageItem;
import com.brinedex.appdroid.view.adapter.item.LoadMoreItem;
import com.brinedex.appdroid.view.adapter.item.PlaceItem;
import com.brinedex.appdroid.view.event.CommentEvent;
import com.brinedex.appdroid.view.event.MoodActionEvent;
import com.brinedex.appdroid.view.event.MoodDeleteEvent;
import com.brinedex.appdroid.view.event.RefreshEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FootPrintMultiViewTypeAdapter extends UltimateDifferentViewTypeAdapter<FootPrintMultiViewTypeAdapter.FootPrintViewType> {
    /**
     * The single row list, shared by reference with every binder built in the constructor. Its
     * order is the display order. The field initializer runs before the constructor body, so the
     * binders never receive null.
     */
    private ArrayList<FootPrintItem> items = new ArrayList<>();
    /**
     * Kept as given. The action binder gets its own copy and sends it as the tab index of comment
     * events.
     */
    private int mode = 0;

    public FootPrintMultiViewTypeAdapter(int mode){
        this.mode = mode;

        // Each binder gets this adapter and the same list. bindViewHolder is called with the
        // adapter-wide position, so every binder indexes that list directly instead of keeping
        // rows of its own.
        this.headerAdapter = new FootPrintHeaderAdapter(this, items);
        this.bodyAdapter = new FootPrintBodyAdapter(this, items);
        this.bodyImage1Adapter = new FootPrintBodyImage1Adapter(this, items);
        // One class serves BODY_IMAGE_2 through BODY_IMAGE_9. The third argument is the offset
        // from BODY_IMAGE_2, so offset 0 is registered under BODY_IMAGE_2 and offset 7 under
        // BODY_IMAGE_9 below.
        this.bodyImage2Adapter = new FootPrintBodyImageAdapter(this, items, 0);
        this.bodyImage3Adapter = new FootPrintBodyImageAdapter(this, items, 1);
        this.bodyImage4Adapter = new FootPrintBodyImageAdapter(this, items, 2);
        this.bodyImage5Adapter = new FootPrintBodyImageAdapter(this, items, 3);
        this.bodyImage6Adapter = new FootPrintBodyImageAdapter(this, items, 4);
        this.bodyImage7Adapter = new FootPrintBodyImageAdapter(this, items, 5);
        this.bodyImage8Adapter = new FootPrintBodyImageAdapter(this, items, 6);
        this.bodyImage9Adapter = new FootPrintBodyImageAdapter(this, items, 7);
        this.tagAdapter = new FootPrintTagAdapter(this, items);
        this.actionAdapter = new FootPrintActionAdapter(this, items, mode);
        this.likeAdapter = new FootPrintLikeAdapter(this, items);
        this.messageAdapter = new FootPrintMessageAdapter(this, items);
        this.footerAdapter = new FootPrintFooterAdapter(this, items);
        this.loadMoreAdapter = new FootPrintLoadMoreAdapter(this, items);
        this.hotTagAdapter = new FootPrintHotTagAdapter(this, items);
        this.bannerAdapter = new FootPrintBannerAdapter(this, items, mode);

        // Registers each binder under its type. BODY_IMAGE_0 goes to the course binder, which
        // draws no pictures.
        this.putBinder(FootPrintViewType.HEADER, this.headerAdapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_0, this.bodyAdapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_1, this.bodyImage1Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_2, this.bodyImage2Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_3, this.bodyImage3Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_4, this.bodyImage4Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_5, this.bodyImage5Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_6, this.bodyImage6Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_7, this.bodyImage7Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_8, this.bodyImage8Adapter);
        this.putBinder(FootPrintViewType.BODY_IMAGE_9, this.bodyImage9Adapter);
        this.putBinder(FootPrintViewType.TAG, this.tagAdapter);
        this.putBinder(FootPrintViewType.BODY_ACTION, this.actionAdapter);
        this.putBinder(FootPrintViewType.BODY_LIKE, this.likeAdapter);
        this.putBinder(FootPrintViewType.BODY_MESSAGE, this.messageAdapter);
        this.putBinder(FootPrintViewType.FOOTER, this.footerAdapter);
        this.putBinder(FootPrintViewType.LOADMORE, this.loadMoreAdapter);
        this.putBinder(FootPrintViewType.BANNER, this.bannerAdapter);
        this.putBinder(FootPrintViewType.HOTTAG, this.hotTagAdapter);
    }

    /**
     * Besides being registered, the binders are kept as fields because onBindViewHolder calls them
     * directly, chosen by holder class.
     */
    private FootPrintHeaderAdapter headerAdapter;
    private FootPrintBodyAdapter bodyAdapter;
    private FootPrintBodyImage1Adapter bodyImage1Adapter;
    private FootPrintBodyImageAdapter bodyImage2Adapter;
    private FootPrintBodyImageAdapter bodyImage3Adapter;
    private FootPrintBodyImageAdapter bodyImage4Adapter;
    private FootPrintBodyImageAdapter bodyImage5Adapter;
    private FootPrintBodyImageAdapter bodyImage6Adapter;
    private FootPrintBodyImageAdapter bodyImage7Adapter;
    private FootPrintBodyImageAdapter bodyImage8Adapter;
    private FootPrintBodyImageAdapter bodyImage9Adapter;
    private FootPrintTagAdapter tagAdapter;
    private FootPrintActionAdapter actionAdapter;
    private FootPrintLikeAdapter likeAdapter;
    private FootPrintMessageAdapter messageAdapter;
    private FootPrintFooterAdapter footerAdapter;
    private FootPrintLoadMoreAdapter loadMoreAdapter;
    private FootPrintHotTagAdapter hotTagAdapter;
    private FootPrintBannerAdapter bannerAdapter;

    /**
     * Appends at the end, so rows appear in call order. No change notice is sent, so the
     * RecyclerView has to be told separately, for example with notifyDataSetChanged.
     */
    public void addItem(FootPrintItem footPrintItem){
        this.items.add(footPrintItem);
    }

    /**
     * Empties the list in place rather than replacing it, which keeps the reference every binder
     * holds pointing at the live rows.
     */
    public void clearItems(){
        this.items.clear();;
    }

    /**
     * Drops the last row only when its type is LOADMORE. For example, a list ending in FOOTER,
     * LOADMORE loses the LOADMORE, while a list ending in FOOTER is left as is. Like addItem, it
     * sends no change notice.
     */
    public void removeLoadMore(){
        int lastPosition = this.items.size()-1;

        // An empty list gives -1 here, so the get below is never reached for it.
        if(lastPosition >= 0){
            if(this.items.get(lastPosition).viewType == FootPrintViewType.LOADMORE){
                this.items.remove(lastPosition);
            }
        }
    }

    /**
     * Acts on the last entry whenever it carries a LoadMoreItem, whatever its viewType. An empty
     * list or a null loadMoreItem leaves everything unchanged.
     */
    public void setLoadMoreRetry(){

        // Guards the size minus one below; without it an empty list would read index -1.
        if(this.items.size()== 0){
            return;
        }

        int lastPosition = this.items.size()-1;

        LoadMoreItem loadMoreItem = this.items.get(lastPosition).loadMoreItem;

        if(loadMoreItem != null) {
            // With loading false, the row hides its progress view and its tap posts a
            // RefreshEvent, so the user can ask for the page again.
            loadMoreItem.loading = false;
            loadMoreItem.text = "重新加载";

            // Rebinds only the last row, so the load-more binder re-reads loading and text from
            // this same LoadMoreItem object.
            this.notifyItemChanged(lastPosition);
        }
    }

    /**
     * Follows the same path as setLoadMoreRetry and differs only in the text. loading turns false
     * here too, so a tap on the finished row still posts a RefreshEvent.
     */
    public void setLoadMoreFinished(){

        if(this.items.size()== 0){
            return;
        }

        int lastPosition = this.items.size()-1;

        LoadMoreItem loadMoreItem = this.items.get(lastPosition).loadMoreItem;

        if(loadMoreItem != null) {
            loadMoreItem.loading = false;
            loadMoreItem.text = "全部内容加载完成";

            this.notifyItemChanged(lastPosition);
        }
    }

    /**
     * Posts a tap on a footprint's like button; FootPrintAdapter posts it as its own event.
     */
    void postAction(ActionItem actionItem){
        // The ActionItem travels by reference, so a subscriber that edits it changes what the
        // action row shows on its next bind.
        MoodActionEvent event = new MoodActionEvent();
        event.actionItem = actionItem;
        EventBus.getDefault().post(event);
    }

    @Override
    public UltimateRecyclerviewViewHolder getViewHolder(View view) {
        Log.e("TAG", "getViewHolder() called with: view = [" + view + "]");
        return null;
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        Log.e("TAG", "onCreateViewHolder() called with: parent = [" + viewGroup + "]");
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts rows of every type. Each binder's own getItemCount counts only the rows of its
        // type.
        return this.items.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    /**
     * getEnumFromOrdinal maps an int to a constant by declaration order, so inserting or reordering
     * constants changes the mapping. For example, 16 is LOADMORE and 18 is HOTTAG.
     */
    public static enum FootPrintViewType {
        HEADER,
        BODY_IMAGE_0,
        BODY_IMAGE_1,
        BODY_IMAGE_2,
        BODY_IMAGE_3,
        BODY_IMAGE_4,
        BODY_IMAGE_5,
        BODY_IMAGE_6,
        BODY_IMAGE_7,
        BODY_IMAGE_8,
        BODY_IMAGE_9,
        BODY_ACTION,
        BODY_LIKE,
        BODY_MESSAGE,
        TAG,
        FOOTER,
        LOADMORE,
        BANNER,
        HOTTAG,
        USER_DETAIL_TOP,
        USER_EMPTYVIEW
    }

    @Override
    public FootPrintViewType getEnumFromPosition(int position) {
        // Reads the type straight from the row. position must lie between 0 and size minus one, or
        // the ArrayList throws IndexOutOfBoundsException.
        return this.items.get(position).viewType;
    }

    @Override
    public FootPrintViewType getEnumFromOrdinal(int viewType) {
        // The int indexes values(), so it must be an ordinal below 21, the number of constants;
        // any other value throws ArrayIndexOutOfBoundsException.
        return FootPrintViewType.values()[viewType];
    }

    /**
     * Returns the live list, not a copy. Edits made through it reach every binder and, as with
     * addItem, need a separate notify.
     */
    public ArrayList<FootPrintItem> getItems() {
        return items;
    }

    // Hands the holder to the binder registered for its type
    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int i) {

        // Dispatch goes by holder class, not by row type. Footer holders are plain
        // UltimateRecyclerviewViewHolder objects and match no branch, which fits the footer
        // binder's empty bind.
        if(holder instanceof FootPrintHeaderAdapter.HeaderViewHolder){

            this.headerAdapter.bindViewHolder((FootPrintHeaderAdapter.HeaderViewHolder)holder, i);

        } else if(holder instanceof FootPrintBodyAdapter.BodyViewHolder){

            this.bodyAdapter.bindViewHolder((FootPrintBodyAdapter.BodyViewHolder)holder, i);

        } else if(holder instanceof FootPrintBodyImageAdapter.BodyImageViewHolder){

            // All eight multi-picture binders share BodyImageViewHolder, so the class alone cannot
            // pick a binder; the row's type at i does.
            Enum viewType = getEnumFromPosition(i);

            FootPrintBodyImageAdapter.BodyImageViewHolder bodyImageViewHolder = (FootPrintBodyImageAdapter.BodyImageViewHolder) holder;

            // Each branch reaches the binder whose offset matches, and that offset caps the
            // pictures drawn. For example, BODY_IMAGE_5 goes to offset 3, which draws at most 3 +
            // 2 = 5 pictures.
            if(viewType == FootPrintViewType.BODY_IMAGE_2) {
                this.bodyImage2Adapter.bindViewHolder(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_3){
                this.bodyImage3Adapter.bindViewHolder(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_4){
                this.bodyImage4Adapter.bindViewHolder(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_5){
                this.bodyImage5Adapter.bindViewHolder(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_6){
                this.bodyImage6Adapter.bindViewHolder(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_7){
                this.bodyImage7Adapter.bindViewHolder(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_8){
                this.bodyImage8Adapter.bindViewHolder(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_9){
                this.bodyImage9Adapter.bindViewHolder(bodyImageViewHolder, i);
            }

        } else if(holder instanceof FootPrintTagAdapter.TagViewHolder){

            this.tagAdapter.bindViewHolder((FootPrintTagAdapter.TagViewHolder)holder, i);

        } else if(holder instanceof FootPrintBodyImage1Adapter.BodyImage1ViewHolder){

            this.bodyImage1Adapter.bindViewHolder((FootPrintBodyImage1Adapter.BodyImage1ViewHolder)holder, i);

        } else if(holder instanceof FootPrintActionAdapter.ActionViewHolder){

            this.actionAdapter.bindViewHolder((FootPrintActionAdapter.ActionViewHolder)holder, i);

        } else if(holder instanceof FootPrintLikeAdapter.LikeViewHolder){

            this.likeAdapter.bindViewHolder((FootPrintLikeAdapter.LikeViewHolder)holder, i);

        } else if(holder instanceof FootPrintMessageAdapter.MessageViewHolder){

            this.messageAdapter.bindViewHolder((FootPrintMessageAdapter.MessageViewHolder)holder, i);

        } else if(holder instanceof FootPrintLoadMoreAdapter.LoadMoreViewHolder){

            this.loadMoreAdapter.bindViewHolder((FootPrintLoadMoreAdapter.LoadMoreViewHolder)holder, i);

        } else if(holder instanceof FootPrintBannerAdapter.BannerViewHolder){

            this.bannerAdapter.bindViewHolder((FootPrintBannerAdapter.BannerViewHolder)holder, i);

        } else if(holder instanceof FootPrintHotTagAdapter.HotTagViewHolder){

            this.hotTagAdapter.bindViewHolder((FootPrintHotTagAdapter.HotTagViewHolder)holder, i);

        }

    }

    /**
     * Counts the rows of one type; each binder holds the rows of its own type.
     */
    static int countOf(ArrayList<FootPrintItem> items, FootPrintViewType viewType) {
        int count = 0;
        // Scans the whole list on every call, so each binder's getItemCount takes time linear in
        // the list. For example, HEADER, BODY_IMAGE_1, BODY_ACTION, FOOTER, HEADER gives 2 for
        // HEADER and 0 for TAG.
        for (FootPrintItem item : items) {
            if (item.viewType == viewType) {
                count++;
            }
        }
        return count;
    }

    static View inflate(ViewGroup parent, int layout) {
        // Inflates against the parent so the layout's root parameters resolve, but with
        // attachToRoot false, since the RecyclerView attaches item views itself.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    static void showImage(SimpleDraweeView view, String url) {
        // A null or empty url skips the call and leaves whatever image the view already holds.
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        }
    }

    /**
     * Starts the screen first, then plays the open animation only when the context is an Activity,
     * since playOpenAnimation takes one.
     */
    static void open(Context context, Intent intent) {
        context.startActivity(intent);
        if (context instanceof Activity) {
            new ActivityAnimator().playOpenAnimation((Activity) context);
        }
    }

    /**
     * Opens the footprints of the user uid.
     */
    static class UserClickListener implements View.OnClickListener {
        private String uid;

        UserClickListener(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            // The uid goes under the extra key userID. The listener is built per bind, so a
            // recycled view opens the user of the row it currently shows.
            Intent intent = new Intent(v.getContext(), UserFootPrintActivity.class);
            intent.putExtra("userID", uid);
            open(v.getContext(), intent);
        }
    }

    /**
     * Opens the pictures of a footprint in the photo viewer, at the one tapped.
     */
    static class PhotoClickListener implements View.OnClickListener {
        private String[] urls;
        private int index;

        PhotoClickListener(String[] urls, int index) {
            this.urls = urls;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Builds one PhotoViewItem per url and sets selected only at index. For three urls and
            // index 1, the flags are false, true, false.
            ArrayList<PhotoViewItem> photos = new ArrayList<>();
            for (int i = 0; i < urls.length; i++) {
                PhotoViewItem photo = new PhotoViewItem();
                photo.url = urls[i];
                photo.selected = i == index;
                photos.add(photo);
            }
            Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
            // putParcelableArrayListExtra takes only Parcelable elements, so this compiles only
            // because PhotoViewItem is one. The list goes under the key urlList.
            intent.putParcelableArrayListExtra("urlList", photos);
            open(v.getContext(), intent);
        }
    }

    /**
     * Opens the footprints under one tag.
     */
    static class TagClickListener implements View.OnClickListener {
        private String tag;

        TagClickListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), HotFootPrintActivity.class);
            // The tag string goes under the extra key hotTag.
            intent.putExtra("hotTag", tag);
            open(v.getContext(), intent);
        }
    }

    /**
     * Who posted, when, of which type, and the text.
     */
    public static class FootPrintHeaderAdapter extends DataBinder<FootPrintHeaderAdapter.HeaderViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintHeaderAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public HeaderViewHolder newViewHolder(ViewGroup parent) {
            return new HeaderViewHolder(inflate(parent, R.layout.view_footprint_header));
        }

        @Override
        public void bindViewHolder(HeaderViewHolder holder, int position) {
            // Rows of type HEADER must carry a header; its fields fill the avatar, texts and
            // listeners below.
            FootPrintHeader header = items.get(position).header;
            showImage(holder.avatar, header.headUrl);
            holder.name.setText(header.username);
            holder.time.setText(header.createTime);
            holder.type.setText(header.footType);
            holder.distance.setText(header.distance);
            holder.content.setText(header.content);
            // Hidden rather than left blank when the text is empty or null, so a post without text
            // takes no space.
            holder.content.setVisibility(TextUtils.isEmpty(header.content) ? View.GONE : View.VISIBLE);
            // One listener is shared by avatar and name. It is made afresh on each bind, so a
            // recycled holder opens the current row's user.
            UserClickListener listener = new UserClickListener(header.uid);
            holder.avatar.setOnClickListener(listener);
            holder.name.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.HEADER);
        }

        public static class HeaderViewHolder extends UltimateRecyclerviewViewHolder {
            SimpleDraweeView avatar;
            TextView name;
            TextView time;
            TextView type;
            TextView distance;
            TextView content;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.footprint_header_avatar);
                name = (TextView) itemView.findViewById(R.id.footprint_header_name);
                time = (TextView) itemView.findViewById(R.id.footprint_header_time);
                type = (TextView) itemView.findViewById(R.id.footprint_header_type);
                distance = (TextView) itemView.findViewById(R.id.footprint_header_distance);
                content = (TextView) itemView.findViewById(R.id.footprint_header_content);
            }
        }
    }

    /**
     * The course card of a footprint without pictures; a tap opens its group.
     */
    public static class FootPrintBodyAdapter extends DataBinder<FootPrintBodyAdapter.BodyViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintBodyAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public BodyViewHolder newViewHolder(ViewGroup parent) {
            return new BodyViewHolder(inflate(parent, R.layout.view_footprint_course));
        }

        @Override
        public void bindViewHolder(BodyViewHolder holder, int position) {
            // BODY_IMAGE_0 rows must carry a placeItem. The time, size and address lines wrap its
            // fields with String.format; the price line joins its parts by concatenation.
            PlaceItem place = items.get(position).placeItem;
            showImage(holder.cover, place.teacherHeadImg);
            holder.name.setText(place.courseName);
            holder.time.setText(String.format("时间：%s", place.classTime));
            holder.spec.setText(String.format("限%s人", place.selectByNum));
            holder.price.setText("¥" + place.price + "/人");
            holder.address.setText(String.format("地点：%s", place.address));
            // Stored on the holder because the click listener is set once in the constructor;
            // onClick reads whichever groupId was bound last.
            holder.groupId = place.groupId;
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.BODY_IMAGE_0);
        }

        public static class BodyViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
            SimpleDraweeView cover;
            TextView name;
            TextView time;
            TextView spec;
            TextView price;
            TextView address;
            String groupId;

            public BodyViewHolder(View itemView) {
                super(itemView);
                cover = (SimpleDraweeView) itemView.findViewById(R.id.footprint_image_0_sdv);
                name = (TextView) itemView.findViewById(R.id.footprint_image_0_course_name);
                time = (TextView) itemView.findViewById(R.id.footprint_image_0_course_time);
                spec = (TextView) itemView.findViewById(R.id.footprint_image_0_course_spec);
                price = (TextView) itemView.findViewById(R.id.footprint_image_0_course_price);
                address = (TextView) itemView.findViewById(R.id.footprint_image_0_course_content);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A null or empty groupId makes the tap do nothing; otherwise the id goes under
                // the extra key group_id.
                if (!TextUtils.isEmpty(groupId)) {
                    Intent intent = new Intent(v.getContext(), RaidDetailActivity.class);
                    intent.putExtra("group_id", groupId);
                    open(v.getContext(), intent);
                }
            }
        }
    }

    /**
     * One picture, as high as its own size says for the width it gets.
     */
    public static class FootPrintBodyImage1Adapter extends DataBinder<FootPrintBodyImage1Adapter.BodyImage1ViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintBodyImage1Adapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public BodyImage1ViewHolder newViewHolder(ViewGroup parent) {
            return new BodyImage1ViewHolder(inflate(parent, R.layout.view_footprint_image_1));
        }

        @Override
        public void bindViewHolder(BodyImage1ViewHolder holder, int position) {
            ImageItem image = items.get(position).imageItem;
            // Only positive sizes set the ratio, which avoids a division by zero. For example, 800
            // by 600 gives 1.33, so the view is three quarters as tall as it is wide. Otherwise
            // the ratio the view already holds stays.
            if (image.width > 0 && image.height > 0) {
                holder.image.setAspectRatio(image.width * 1f / image.height);
            }
            showImage(holder.image, image.downloadUrl);
            // The viewer gets a one-url array whose only picture is selected.
            holder.image.setOnClickListener(new PhotoClickListener(new String[]{image.downloadUrl}, 0));
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.BODY_IMAGE_1);
        }

        public static class BodyImage1ViewHolder extends UltimateRecyclerviewViewHolder {
            SimpleDraweeView image;

            public BodyImage1ViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.footprint_image_1_sdv);
            }
        }
    }

    /**
     * Two to nine pictures, three to a row; variant 0 is two pictures and 7 is nine.
     */
    public static class FootPrintBodyImageAdapter extends DataBinder<FootPrintBodyImageAdapter.BodyImageViewHolder> {
        private ArrayList<FootPrintItem> items;
        private int variant;

        public FootPrintBodyImageAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items, int variant) {
            super(adapter);
            this.items = items;
            this.variant = variant;
        }

        @Override
        public BodyImageViewHolder newViewHolder(ViewGroup parent) {
            return new BodyImageViewHolder(inflate(parent, R.layout.view_footprint_images));
        }

        @Override
        public void bindViewHolder(BodyImageViewHolder holder, int position) {
            String[] urls = items.get(position).multiImageItem.downloadUrls;
            // Caps the pictures drawn at the offset plus two. Offset 3 with seven urls draws 5;
            // with four urls it draws 4.
            int count = Math.min(urls.length, variant + 2);
            // Holders are recycled, so the cells of an earlier row are cleared before this row's
            // are added.
            holder.box.removeAllViews();
            LinearLayout row = null;
            for (int i = 0; i < count; i++) {
                // A new row starts at every third picture. With weightSum 3 and weight 1 per cell,
                // each picture takes a third of the width, so five pictures give one full row and
                // a row of two with an empty third.
                if (i % 3 == 0) {
                    row = new LinearLayout(holder.box.getContext());
                    row.setWeightSum(3);
                    holder.box.addView(row);
                }
                SimpleDraweeView image = new SimpleDraweeView(holder.box.getContext());
                // A ratio of 1 makes each picture a square, as tall as its third of the width.
                image.setAspectRatio(1f);
                showImage(image, urls[i]);
                // Each tap listener gets the whole urls array, including urls past count, with its
                // own index selected.
                image.setOnClickListener(new PhotoClickListener(urls, i));
                row.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }

        @Override
        public int getItemCount() {
            // Maps the offset back to its type by ordinal: 0 gives BODY_IMAGE_2 and 7 gives
            // BODY_IMAGE_9. This holds only while those eight constants stay consecutive in the
            // enum.
            return countOf(items, FootPrintViewType.values()[FootPrintViewType.BODY_IMAGE_2.ordinal() + variant]);
        }

        public static class BodyImageViewHolder extends UltimateRecyclerviewViewHolder {
            LinearLayout box;

            public BodyImageViewHolder(View itemView) {
                super(itemView);
                box = (LinearLayout) itemView.findViewById(R.id.footprint_images_box);
            }
        }
    }

    /**
     * The footprint's tag; a tap opens the footprints under it.
     */
    public static class FootPrintTagAdapter extends DataBinder<FootPrintTagAdapter.TagViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintTagAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public TagViewHolder newViewHolder(ViewGroup parent) {
            return new TagViewHolder(inflate(parent, R.layout.view_footprint_tag));
        }

        @Override
        public void bindViewHolder(TagViewHolder holder, int position) {
            // The same string is shown and passed to the tag screen, and a fresh listener per bind
            // keeps recycled holders current.
            String tag = items.get(position).tag;
            holder.tag.setText(tag);
            holder.tag.setOnClickListener(new TagClickListener(tag));
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.TAG);
        }

        public static class TagViewHolder extends UltimateRecyclerviewViewHolder {
            TextView tag;

            public TagViewHolder(View itemView) {
                super(itemView);
                tag = (TextView) itemView.findViewById(R.id.footprint_tag_tv);
            }
        }
    }

    /**
     * Like, comment and, on one's own footprint, delete. mode goes with the comment as its tab.
     */
    public static class FootPrintActionAdapter extends DataBinder<FootPrintActionAdapter.ActionViewHolder> {
        private FootPrintMultiViewTypeAdapter adapter;
        private ArrayList<FootPrintItem> items;
        private int mode;

        public FootPrintActionAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items, int mode) {
            super(adapter);
            this.adapter = adapter;
            this.items = items;
            this.mode = mode;
        }

        @Override
        public ActionViewHolder newViewHolder(ViewGroup parent) {
            // The holder gets this binder so a tap can reach the adapter's postAction and the
            // stored mode.
            return new ActionViewHolder(inflate(parent, R.layout.view_footprint_action), this);
        }

        @Override
        public void bindViewHolder(ActionViewHolder holder, int position) {
            ActionItem action = items.get(position).actionItem;
            // Kept on the holder because its three listeners are set once in the constructor and
            // must act on the row bound last.
            holder.action = action;
            // The selected state and the string resource both follow liked, so the button's look
            // and wording switch together.
            holder.like.setSelected(action.liked);
            holder.like.setText(action.liked ? R.string.footprint_liked : R.string.footprint_like);
            // Delete shows only when isSelf is true. When it is gone it cannot be tapped, so only
            // one's own rows reach onClick's last branch.
            holder.delete.setVisibility(action.isSelf ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.BODY_ACTION);
        }

        public static class ActionViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
            TextView like;
            View comment;
            View delete;
            ActionItem action;
            private FootPrintActionAdapter binder;

            public ActionViewHolder(View itemView, FootPrintActionAdapter binder) {
                super(itemView);
                this.binder = binder;
                like = (TextView) itemView.findViewById(R.id.footprint_action_like);
                comment = itemView.findViewById(R.id.footprint_action_comment);
                delete = itemView.findViewById(R.id.footprint_action_delete);
                like.setOnClickListener(this);
                comment.setOnClickListener(this);
                delete.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Only like, comment and delete carry this listener, so any view that is neither
                // like nor comment is delete.
                if (v == like) {
                    binder.adapter.postAction(action);
                } else if (v == comment) {
                    CommentEvent event = new CommentEvent();
                    event.footId = action.footId;
                    // The mode given to the adapter constructor travels as tabIndex; footId names
                    // the footprint to comment on.
                    event.tabIndex = binder.mode;
                    EventBus.getDefault().post(event);
                } else {
                    MoodDeleteEvent event = new MoodDeleteEvent();
                    event.moodId = action.footId;
                    // getAdapterPosition gives the row's position at tap time, or
                    // RecyclerView.NO_POSITION when the row has no current position, for example
                    // while it is being removed.
                    event.position = getAdapterPosition();
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * The names of those who liked the footprint.
     */
    public static class FootPrintLikeAdapter extends DataBinder<FootPrintLikeAdapter.LikeViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintLikeAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public LikeViewHolder newViewHolder(ViewGroup parent) {
            return new LikeViewHolder(inflate(parent, R.layout.view_footprint_like));
        }

        @Override
        public void bindViewHolder(LikeViewHolder holder, int position) {
            ArrayList<User> users = items.get(position).likeUsers;
            // Joins display names with a full-width comma, taking remark_name when it is not empty
            // and username otherwise. For example, a user with remark r1 and a user with only
            // username u2 give r1，u2. A null list leaves the text empty.
            StringBuilder names = new StringBuilder();
            if (users != null) {
                for (User user : users) {
                    if (names.length() > 0) {
                        names.append("，");
                    }
                    names.append(TextUtils.isEmpty(user.remark_name) ? user.username : user.remark_name);
                }
            }
            holder.names.setText(names);
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.BODY_LIKE);
        }

        public static class LikeViewHolder extends UltimateRecyclerviewViewHolder {
            TextView names;

            public LikeViewHolder(View itemView) {
                super(itemView);
                names = (TextView) itemView.findViewById(R.id.footprint_like_tv);
            }
        }
    }

    /**
     * One comment, or a reply to one; a tap answers it (or, on one's own, offers to delete it).
     */
    public static class FootPrintMessageAdapter extends DataBinder<FootPrintMessageAdapter.MessageViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintMessageAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public MessageViewHolder newViewHolder(ViewGroup parent) {
            return new MessageViewHolder(inflate(parent, R.layout.view_footprint_message));
        }

        @Override
        public void bindViewHolder(MessageViewHolder holder, int position) {
            Comments comment = items.get(position).comment;
            // Kept on the holder so the tap, whose listener is set once in the constructor,
            // answers this row's comment.
            holder.comment = comment;
            String name = TextUtils.isEmpty(comment.remark_username) ? comment.username : comment.remark_username;
            String replyName = TextUtils.isEmpty(comment.remark_reply_username) ? comment.reply_username : comment.remark_reply_username;
            // Remark names win over usernames when not empty. With no reply name, the line starts
            // with the author alone. Otherwise it is the author, the literal, then the name
            // replied to, and in both cases a full-width colon and the content follow.
            String text = TextUtils.isEmpty(replyName) ? name : name + "回复" + replyName;
            holder.message.setText(text + "：" + comment.content);
            // showDivider is read per row, so only rows flagged for it draw the separator.
            holder.divider.setVisibility(comment.showDivider ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.BODY_MESSAGE);
        }

        public static class MessageViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
            TextView message;
            View divider;
            Comments comment;

            public MessageViewHolder(View itemView) {
                super(itemView);
                message = (TextView) itemView.findViewById(R.id.footprint_message_tv);
                divider = itemView.findViewById(R.id.footprint_message_divider);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // replyComment tells subscribers which comment is being answered. tabIndex is left
                // at its default here, while the action row's comment event sets it.
                CommentEvent event = new CommentEvent();
                event.replyComment = comment;
                event.footId = comment.footID;
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * The gap closing a footprint; nothing to bind.
     */
    public static class FootPrintFooterAdapter extends DataBinder<UltimateRecyclerviewViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintFooterAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public UltimateRecyclerviewViewHolder newViewHolder(ViewGroup parent) {
            return new UltimateRecyclerviewViewHolder(inflate(parent, R.layout.view_footprint_footer));
        }

        @Override
        public void bindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.FOOTER);
        }
    }

    /**
     * The last row: loading, or its end text; a tap on a stopped row asks the page to load again.
     */
    public static class FootPrintLoadMoreAdapter extends DataBinder<FootPrintLoadMoreAdapter.LoadMoreViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintLoadMoreAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public LoadMoreViewHolder newViewHolder(ViewGroup parent) {
            return new LoadMoreViewHolder(inflate(parent, R.layout.view_footprint_loadmore));
        }

        @Override
        public void bindViewHolder(LoadMoreViewHolder holder, int position) {
            LoadMoreItem loadMore = items.get(position).loadMoreItem;
            holder.loadMore = loadMore;
            // The progress view shows only while loading. setLoadMoreRetry and setLoadMoreFinished
            // both set loading to false before notifying, which hides it.
            holder.progress.setVisibility(loadMore.loading ? View.VISIBLE : View.GONE);
            holder.text.setText(loadMore.text);
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.LOADMORE);
        }

        public static class LoadMoreViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
            View progress;
            TextView text;
            LoadMoreItem loadMore;

            public LoadMoreViewHolder(View itemView) {
                super(itemView);
                progress = itemView.findViewById(R.id.footprint_loadmore_progress);
                text = (TextView) itemView.findViewById(R.id.footprint_loadmore_tv);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // loadMore is null until the first bind. A tap while loading is ignored, so only a
                // stopped row posts a RefreshEvent.
                if (loadMore != null && !loadMore.loading) {
                    EventBus.getDefault().post(new RefreshEvent());
                }
            }
        }
    }

    /**
     * The hot tags in a row, each its picture over its title; a tap opens its footprints.
     */
    public static class FootPrintHotTagAdapter extends DataBinder<FootPrintHotTagAdapter.HotTagViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintHotTagAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public HotTagViewHolder newViewHolder(ViewGroup parent) {
            return new HotTagViewHolder(inflate(parent, R.layout.view_footprint_hottag));
        }

        @Override
        public void bindViewHolder(HotTagViewHolder holder, int position) {
            // Recycled holders still hold their old cells, so those are removed before this row's
            // cells are added.
            holder.box.removeAllViews();
            for (HotTagItem hotTag : items.get(position).hotTags) {
                // Null entries in hotTags are skipped and take no cell.
                if (hotTag == null) {
                    continue;
                }
                // Inflated with the box as parent so its parameters resolve. Each cell is added
                // below with weight 1, so cells share the width equally: four tags get a quarter
                // each.
                View cell = LayoutInflater.from(holder.box.getContext()).inflate(R.layout.view_footprint_hottag_cell, holder.box, false);
                showImage((SimpleDraweeView) cell.findViewById(R.id.footprint_hottag_img), hotTag.img_dl);
                ((TextView) cell.findViewById(R.id.footprint_hottag_title)).setText(TextUtils.isEmpty(hotTag.title) ? hotTag.tag : hotTag.title);
                // The tag screen receives the tag itself, even when a title is shown.
                cell.setOnClickListener(new TagClickListener(hotTag.tag));
                holder.box.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.HOTTAG);
        }

        public static class HotTagViewHolder extends UltimateRecyclerviewViewHolder {
            LinearLayout box;

            public HotTagViewHolder(View itemView) {
                super(itemView);
                box = (LinearLayout) itemView.findViewById(R.id.footprint_hottag_box);
            }
        }
    }

    /**
     * The banners, sliding by themselves; a tap opens what the shown banner links to.
     */
    public static class FootPrintBannerAdapter extends DataBinder<FootPrintBannerAdapter.BannerViewHolder> {
        private ArrayList<FootPrintItem> items;

        public FootPrintBannerAdapter(FootPrintMultiViewTypeAdapter adapter, ArrayList<FootPrintItem> items, int mode) {
            super(adapter);
            this.items = items;
        }

        @Override
        public BannerViewHolder newViewHolder(ViewGroup parent) {
            return new BannerViewHolder(inflate(parent, R.layout.view_footprint_banner));
        }

        @Override
        public void bindViewHolder(BannerViewHolder holder, int position) {
            // Kept on the holder so onItemClicked can map a tapped index back to its BannerItem.
            holder.banners = items.get(position).banner;
            ArrayList<String> urls = new ArrayList<>();
            // A null banner list yields an empty url list.
            if (holder.banners != null) {
                for (BannerItem banner : holder.banners) {
                    urls.add(banner.img_dl);
                }
            }
            holder.banner.setTBannerUrls(urls);
            // Auto-scroll starts only when there is at least one image to show.
            if (!urls.isEmpty()) {
                holder.banner.startAutoScroll();
            }
        }

        @Override
        public int getItemCount() {
            return countOf(items, FootPrintViewType.BANNER);
        }

        public static class BannerViewHolder extends UltimateRecyclerviewViewHolder implements TBanner.ViewItemStateListener {
            TBanner banner;
            ArrayList<BannerItem> banners;

            public BannerViewHolder(View itemView) {
                super(itemView);
                banner = (TBanner) itemView.findViewById(R.id.footprint_banner);
                banner.setTBannerOnViewItemStateListener(this);
            }

            @Override
            public void onItemClicked(int index) {
                // Ignores an index past the list and a context that is not an Activity, since
                // openLink takes an Activity.
                if (banners != null && index < banners.size() && banner.getContext() instanceof Activity) {
                    BannerItem item = banners.get(index);
                    // Copies the banner's six link fields into a Link, so banners are opened
                    // through the same openLink route as other links.
                    Link link = new Link();
                    link.type = item.type;
                    link.url = item.url;
                    link.key = item.key;
                    link.cate = item.cate;
                    link.cat_id = item.cat_id;
                    link.item_id = item.item_id;
                    ScreenUtils.openLink((Activity) banner.getContext(), link);
                }
            }

            @Override
            public void onItemSelected(int index) {
            }
        }
    }
}
