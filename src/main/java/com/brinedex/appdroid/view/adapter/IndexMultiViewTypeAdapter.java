/*
 * Feeds the index screen's RecyclerView from one flat list of IndexItem rows, each tagged with an
 * IndexViewType: big and small banners, category icons, group headers and bodies, and gaps. The
 * constructor builds one DataBinder per type over the shared list and registers each with
 * putBinder. onBindViewHolder routes each holder by its class, except that the eight group-body
 * binders share one holder class and are found in moreBannerBodyAdapters by the row's entry count.
 * Most rows are grids built by fillCells from parallel image, title and link lists. Each cell
 * opens its link through LinkClickListener. Callers fill the list with addItem or empty it with
 * clearItems, then redraw with refresh.
 */
package com.brinedex.appdroid.view.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.index.IndexBannerItem;
import com.brinedex.appdroid.model.index.Link;
import com.brinedex.appdroid.model.index.MoreBannerA;
import com.brinedex.appdroid.model.index.MoreBannerContent;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.TBanner;
import com.brinedex.appdroid.view.adapter.item.IndexItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexMultiViewTypeAdapter extends UltimateDifferentViewTypeAdapter<IndexMultiViewTypeAdapter.IndexViewType> {
    /**
     * The single row list, shared by reference with every binder. Its order is the display order.
     */
    private ArrayList<IndexItem> items = new ArrayList<>();
    /**
     * Keyed by entry count 2 to 9, the same keys as viewTypes. onBindViewHolder looks up a body
     * binder here by the size of the row's contents.
     */
    private HashMap<Integer, IndexMoreBannerBodyAdapter> moreBannerBodyAdapters = new HashMap<>();

    /**
     * Maps an entry count to its body type. Each body binder looks up its own type here in
     * getItemCount. The map is static, so every instance shares it.
     */
    public static java.util.HashMap<Integer, IndexViewType> viewTypes = new java.util.HashMap();

    static {
        viewTypes.put(2, IndexViewType.MORE_BANNER_BODY_2);
        viewTypes.put(3, IndexViewType.MORE_BANNER_BODY_3);
        viewTypes.put(4, IndexViewType.MORE_BANNER_BODY_4);
        viewTypes.put(5, IndexViewType.MORE_BANNER_BODY_5);
        viewTypes.put(6, IndexViewType.MORE_BANNER_BODY_6);
        viewTypes.put(7, IndexViewType.MORE_BANNER_BODY_7);
        viewTypes.put(8, IndexViewType.MORE_BANNER_BODY_8);
        viewTypes.put(9, IndexViewType.MORE_BANNER_BODY_9);
    }

    public IndexMultiViewTypeAdapter(){

        // Each binder gets this adapter and the same list. bindViewHolder is called with the
        // adapter-wide position, so each binder indexes the list directly.
        this.bannerBigAdapter = new IndexBannerBigAdapter(this, items);
        this.categoryAdapter = new IndexCategoryAdapter(this, items);
        this.dividerAdapter = new IndexDividerAdapter(this, items);
        this.bannerSmallAdapter = new IndexBannerSmallAdapter(this, items);
        this.moreBannerHeaderAdapter = new IndexMoreBannerHeaderAdapter(this, items);
        this.whiteBottomAdapter = new IndexWhiteBottomAdapter(this, items);
        // The last argument is the entry count the binder draws. It is also the key under which
        // the binder is stored in moreBannerBodyAdapters, and its type is found in viewTypes.
        this.moreBannerBody2Adapter = new IndexMoreBannerBodyAdapter(this, items, 2);
        this.moreBannerBody3Adapter = new IndexMoreBannerBodyAdapter(this, items, 3);
        this.moreBannerBody4Adapter = new IndexMoreBannerBodyAdapter(this, items, 4);
        this.moreBannerBody5Adapter = new IndexMoreBannerBodyAdapter(this, items, 5);
        this.moreBannerBody6Adapter = new IndexMoreBannerBodyAdapter(this, items, 6);
        this.moreBannerBody7Adapter = new IndexMoreBannerBodyAdapter(this, items, 7);
        this.moreBannerBody8Adapter = new IndexMoreBannerBodyAdapter(this, items, 8);
        this.moreBannerBody9Adapter = new IndexMoreBannerBodyAdapter(this, items, 9);
        this.moreBannerHeaderBAdapter = new IndexMoreBannerHeaderBAdapter(this, items);
        this.moreBannerBodyBAdapter = new IndexMoreBannerBodyBAdapter(this, items);

        this.moreBannerBodyAdapters.put(2, this.moreBannerBody2Adapter);
        this.moreBannerBodyAdapters.put(3, this.moreBannerBody3Adapter);
        this.moreBannerBodyAdapters.put(4, this.moreBannerBody4Adapter);
        this.moreBannerBodyAdapters.put(5, this.moreBannerBody5Adapter);
        this.moreBannerBodyAdapters.put(6, this.moreBannerBody6Adapter);
        this.moreBannerBodyAdapters.put(7, this.moreBannerBody7Adapter);
        this.moreBannerBodyAdapters.put(8, this.moreBannerBody8Adapter);
        this.moreBannerBodyAdapters.put(9, this.moreBannerBody9Adapter);

        this.putBinder(IndexViewType.BANNER_BIG, this.bannerBigAdapter);
        this.putBinder(IndexViewType.CATEGORY, this.categoryAdapter);
        this.putBinder(IndexViewType.DIVIDER, this.dividerAdapter);
        this.putBinder(IndexViewType.BANNER_SMALL, this.bannerSmallAdapter);
        this.putBinder(IndexViewType.MORE_BANNER_HEADER, this.moreBannerHeaderAdapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_2, this.moreBannerBody2Adapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_3, this.moreBannerBody3Adapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_4, this.moreBannerBody4Adapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_5, this.moreBannerBody5Adapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_6, this.moreBannerBody6Adapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_7, this.moreBannerBody7Adapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_8, this.moreBannerBody8Adapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_9, this.moreBannerBody9Adapter);
        this.putBinder(IndexViewType.WHITE_BOTTOM, this.whiteBottomAdapter);
        this.putBinder(IndexViewType.MORE_BANNER_HEADER_B, this.moreBannerHeaderBAdapter);
        this.putBinder(IndexViewType.MORE_BANNER_BODY_B, this.moreBannerBodyBAdapter);

    }

    private IndexBannerBigAdapter bannerBigAdapter;
    private IndexCategoryAdapter categoryAdapter;
    private IndexDividerAdapter dividerAdapter;
    private IndexBannerSmallAdapter bannerSmallAdapter;
    private IndexMoreBannerHeaderAdapter moreBannerHeaderAdapter;
    private IndexMoreBannerBodyAdapter moreBannerBody2Adapter;
    private IndexMoreBannerBodyAdapter moreBannerBody3Adapter;
    private IndexMoreBannerBodyAdapter moreBannerBody4Adapter;
    private IndexMoreBannerBodyAdapter moreBannerBody5Adapter;
    private IndexMoreBannerBodyAdapter moreBannerBody6Adapter;
    private IndexMoreBannerBodyAdapter moreBannerBody7Adapter;
    private IndexMoreBannerBodyAdapter moreBannerBody8Adapter;
    private IndexMoreBannerBodyAdapter moreBannerBody9Adapter;
    private IndexWhiteBottomAdapter whiteBottomAdapter;
    private IndexMoreBannerHeaderBAdapter moreBannerHeaderBAdapter;
    private IndexMoreBannerBodyBAdapter moreBannerBodyBAdapter;

    /**
     * Appends at the end without a change notice; refresh has to follow for the rows to appear.
     */
    public void addItem(IndexItem indexItem){
        this.items.add(indexItem);
    }

    public void clearItems(){
        // Empties the list in place, so the binders keep pointing at the live rows.
        this.items.clear();;
    }

    /**
     * Redraws every row after items were added or cleared.
     */
    public void refresh(){
        // Rebinds every row, since addItem and clearItems say nothing about which positions
        // changed.
        notifyDataSetChanged();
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
        return this.items.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    /**
     * getEnumFromOrdinal reads an int by declaration order, so reordering shifts the mapping. For
     * example, 5 is MORE_BANNER_BODY_2, 12 is MORE_BANNER_BODY_9 and 15 is MORE_BANNER_BODY_B.
     */
    public static enum IndexViewType {
        BANNER_BIG,
        CATEGORY,
        DIVIDER,
        BANNER_SMALL,
        MORE_BANNER_HEADER,
        MORE_BANNER_BODY_2,
        MORE_BANNER_BODY_3,
        MORE_BANNER_BODY_4,
        MORE_BANNER_BODY_5,
        MORE_BANNER_BODY_6,
        MORE_BANNER_BODY_7,
        MORE_BANNER_BODY_8,
        MORE_BANNER_BODY_9,
        WHITE_BOTTOM,
        MORE_BANNER_HEADER_B,
        MORE_BANNER_BODY_B
    }

    @Override
    public IndexViewType getEnumFromPosition(int position) {
        // Reads the type from the row. position must lie between 0 and size minus one, or the
        // ArrayList throws IndexOutOfBoundsException.
        return this.items.get(position).viewType;
    }

    @Override
    public IndexViewType getEnumFromOrdinal(int viewType) {
        // The int indexes values(), so it must be below 16, the number of constants; any other
        // value throws ArrayIndexOutOfBoundsException.
        return IndexViewType.values()[viewType];
    }

    // Hands the holder to the binder registered for its type
    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int i) {

        // Dispatch goes by holder class. Divider and white-bottom rows use plain
        // UltimateRecyclerviewViewHolder objects, match no branch, and have nothing to bind.
        if(holder instanceof IndexBannerBigAdapter.BannerBigViewHolder){

            this.bannerBigAdapter.bindViewHolder((IndexBannerBigAdapter.BannerBigViewHolder)holder, i);

        } else if(holder instanceof IndexCategoryAdapter.CategoryViewHolder){

            this.categoryAdapter.bindViewHolder((IndexCategoryAdapter.CategoryViewHolder)holder, i);

        } else if(holder instanceof IndexBannerSmallAdapter.BannerSmallViewHolder){

            this.bannerSmallAdapter.bindViewHolder((IndexBannerSmallAdapter.BannerSmallViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerHeaderAdapter.MoreBannerHeaderViewHolder){

            this.moreBannerHeaderAdapter.bindViewHolder((IndexMoreBannerHeaderAdapter.MoreBannerHeaderViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerBodyAdapter.MoreBannerBodyViewHolder){

            // the binder is picked by the number of banners in the row
            IndexMoreBannerBodyAdapter adapter = this.moreBannerBodyAdapters.get(this.items.get(i).contents.size());

            // Rows of these types need 2 to 9 contents, the only keys the map holds. For example,
            // a row with 5 contents is drawn by the binder built for 5.
            adapter.bindViewHolder((IndexMoreBannerBodyAdapter.MoreBannerBodyViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerHeaderBAdapter.MoreBannerHeaderBViewHolder){

            this.moreBannerHeaderBAdapter.bindViewHolder((IndexMoreBannerHeaderBAdapter.MoreBannerHeaderBViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerBodyBAdapter.MoreBannerBodyBViewHolder){

            this.moreBannerBodyBAdapter.bindViewHolder((IndexMoreBannerBodyBAdapter.MoreBannerBodyBViewHolder)holder, i);

        }

    }

    /**
     * Counts the rows of one type; each binder holds the rows of its own type.
     */
    static int countOf(ArrayList<IndexItem> items, IndexViewType viewType) {
        // Scans the whole list on every call, so each binder's getItemCount takes time linear in
        // the list.
        int count = 0;
        for (IndexItem item : items) {
            if (item.viewType == viewType) {
                count++;
            }
        }
        return count;
    }

    static void showImage(SimpleDraweeView view, String url) {
        // Only null is skipped; unlike the footprint adapter's version, an empty string still
        // reaches Uri.parse.
        if (url != null) {
            view.setImageURI(Uri.parse(url));
        }
    }

    static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * Lays the cells out in rows of the given number of columns, each cell an image over its title
     * that opens its link.
     */
    static void fillCells(LinearLayout box, int columns, ArrayList<String> images, ArrayList<String> titles, ArrayList<Link> links) {
        // Holders are recycled, so the box's old rows are removed first.
        box.removeAllViews();
        LinearLayout row = null;
        // images drives the loop, so titles and links must hold at least as many entries; the
        // three lists line up by index.
        for (int i = 0; i < images.size(); i++) {
            // A new row starts every columns cells, and each cell has weight 1 out of weightSum
            // columns. For example, 5 images in 3 columns give rows of 3 and 2, with the last
            // third of the second row empty.
            if (i % columns == 0) {
                row = new LinearLayout(box.getContext());
                row.setWeightSum(columns);
                box.addView(row);
            }
            // Inflated against the row so its parameters resolve, but not attached; the addView
            // below attaches it with the weighted parameters.
            View cell = LayoutInflater.from(box.getContext()).inflate(R.layout.view_index_cell, row, false);
            showImage((SimpleDraweeView) cell.findViewById(R.id.index_cell_img), images.get(i));
            ((TextView) cell.findViewById(R.id.index_cell_title)).setText(titles.get(i));
            // Each cell gets its own listener, so every cell opens the link at its own index.
            cell.setOnClickListener(new LinkClickListener(links.get(i)));
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    static void fillBannerCells(LinearLayout box, int columns, ArrayList<IndexBannerItem> banners) {
        // Splits the banners into three parallel lists in their given order, so index i in each
        // list belongs to the same banner.
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Link> links = new ArrayList<>();
        for (IndexBannerItem banner : banners) {
            images.add(banner.img_dl);
            titles.add(banner.title);
            links.add(banner.link);
        }
        fillCells(box, columns, images, titles, links);
    }

    static void fillContentCells(LinearLayout box, int columns, ArrayList<MoreBannerContent> contents) {
        // Does the same split as fillBannerCells for group entries, so fillCells needs to know
        // neither model type.
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Link> links = new ArrayList<>();
        for (MoreBannerContent content : contents) {
            images.add(content.img_dl);
            titles.add(content.title);
            links.add(content.link);
        }
        fillCells(box, columns, images, titles, links);
    }

    /**
     * Opens what a row's link names; a row without a link opens nothing.
     */
    static class LinkClickListener implements View.OnClickListener {
        private Link link;

        LinkClickListener(Link link) {
            this.link = link;
        }

        @Override
        public void onClick(View v) {
            // A null link does nothing. The cast needs the view's context to be an Activity.
            if (link != null) {
                ScreenUtils.openLink((Activity) v.getContext(), link);
            }
        }
    }

    /**
     * Holder of the rows that are a box of cells.
     */
    static class CellsViewHolder extends UltimateRecyclerviewViewHolder {
        /**
         * The grid container for category, small-banner and both group-body rows. All four inflate
         * view_index_cells and find this box by one id.
         */
        LinearLayout box;

        CellsViewHolder(View itemView) {
            super(itemView);
            box = (LinearLayout) itemView.findViewById(R.id.index_cells);
        }
    }

    /**
     * The big banners, sliding by themselves; a tap opens the shown banner's link.
     */
    public static class IndexBannerBigAdapter extends DataBinder<IndexBannerBigAdapter.BannerBigViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexBannerBigAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public BannerBigViewHolder newViewHolder(ViewGroup parent) {
            return new BannerBigViewHolder(inflate(parent, R.layout.view_index_banner_big));
        }

        @Override
        public void bindViewHolder(BannerBigViewHolder holder, int position) {
            // Rows of this type must carry bigBanners, since the loop below reads it without a
            // null check. The list is kept on the holder so onItemClicked can map an index back to
            // its banner.
            holder.banners = items.get(position).bigBanners;
            ArrayList<String> urls = new ArrayList<>();
            for (IndexBannerItem banner : holder.banners) {
                urls.add(banner.img_dl);
            }
            holder.banner.setTBannerUrls(urls);
            // Auto-scroll starts on every bind, whatever the number of urls.
            holder.banner.startAutoScroll();
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.BANNER_BIG);
        }

        public static class BannerBigViewHolder extends UltimateRecyclerviewViewHolder implements TBanner.ViewItemStateListener {
            TBanner banner;
            ArrayList<IndexBannerItem> banners;

            public BannerBigViewHolder(View itemView) {
                super(itemView);
                banner = (TBanner) itemView.findViewById(R.id.index_banner_big);
                banner.setTBannerOnViewItemStateListener(this);
            }

            @Override
            public void onItemClicked(int index) {
                if (banners != null && index < banners.size()) {
                    // Reuses LinkClickListener with the banner view as the tapped view, so the
                    // banner's context supplies the Activity.
                    new LinkClickListener(banners.get(index).link).onClick(banner);
                }
            }

            @Override
            public void onItemSelected(int index) {
            }
        }
    }

    /**
     * The category icons, four to a row.
     */
    public static class IndexCategoryAdapter extends DataBinder<IndexCategoryAdapter.CategoryViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexCategoryAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public CategoryViewHolder newViewHolder(ViewGroup parent) {
            return new CategoryViewHolder(inflate(parent, R.layout.view_index_cells));
        }

        @Override
        public void bindViewHolder(CategoryViewHolder holder, int position) {
            // Four columns: for example, 6 categories give a row of 4 and a row of 2.
            fillBannerCells(holder.box, 4, items.get(position).categories);
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.CATEGORY);
        }

        public static class CategoryViewHolder extends CellsViewHolder {
            public CategoryViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The small banners side by side, two to a row.
     */
    public static class IndexBannerSmallAdapter extends DataBinder<IndexBannerSmallAdapter.BannerSmallViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexBannerSmallAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public BannerSmallViewHolder newViewHolder(ViewGroup parent) {
            return new BannerSmallViewHolder(inflate(parent, R.layout.view_index_cells));
        }

        @Override
        public void bindViewHolder(BannerSmallViewHolder holder, int position) {
            ArrayList<IndexBannerItem> banners = items.get(position).smallBanners;
            // Columns are capped at the banner count. One banner fills the whole row, and three
            // give rows of 2 and 1. An empty list gives 0 columns, but the fillCells loop then
            // never runs, so no modulo by zero is reached.
            fillBannerCells(holder.box, Math.min(banners.size(), 2), banners);
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.BANNER_SMALL);
        }

        public static class BannerSmallViewHolder extends CellsViewHolder {
            public BannerSmallViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The picture heading a group, as high as its img_size says for the width it gets.
     */
    public static class IndexMoreBannerHeaderAdapter extends DataBinder<IndexMoreBannerHeaderAdapter.MoreBannerHeaderViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexMoreBannerHeaderAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public MoreBannerHeaderViewHolder newViewHolder(ViewGroup parent) {
            return new MoreBannerHeaderViewHolder(inflate(parent, R.layout.view_index_more_header));
        }

        @Override
        public void bindViewHolder(MoreBannerHeaderViewHolder holder, int position) {
            MoreBannerA banner = items.get(position).moreBanner;
            // Only positive sizes set the ratio, which avoids a division by zero. For example, 750
            // by 300 gives 2.5, so the picture is two fifths as tall as it is wide. Otherwise the
            // view keeps its existing ratio.
            if (banner.img_size.width > 0 && banner.img_size.height > 0) {
                holder.image.setAspectRatio(banner.img_size.width * 1f / banner.img_size.height);
            }
            showImage(holder.image, banner.img_dl);
            // The whole row, not only the picture, opens the group's link.
            holder.itemView.setOnClickListener(new LinkClickListener(banner.link));
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.MORE_BANNER_HEADER);
        }

        public static class MoreBannerHeaderViewHolder extends UltimateRecyclerviewViewHolder {
            SimpleDraweeView image;

            public MoreBannerHeaderViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.index_more_header_img);
            }
        }
    }

    /**
     * The entries of a group; one binder for each count from 2 to 9, with the columns that count
     * fills best.
     */
    public static class IndexMoreBannerBodyAdapter extends DataBinder<IndexMoreBannerBodyAdapter.MoreBannerBodyViewHolder> {
        private ArrayList<IndexItem> items;
        private int bannerCount;

        public IndexMoreBannerBodyAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items, int bannerCount) {
            super(adapter);
            this.items = items;
            this.bannerCount = bannerCount;
        }

        @Override
        public MoreBannerBodyViewHolder newViewHolder(ViewGroup parent) {
            return new MoreBannerBodyViewHolder(inflate(parent, R.layout.view_index_cells));
        }

        @Override
        public void bindViewHolder(MoreBannerBodyViewHolder holder, int position) {
            // Four entries get 2 columns for a 2 by 2 grid; any other count gets at most 3. So 2
            // gives one row of 2, 5 gives rows of 3 and 2, and 9 gives three rows of 3.
            fillContentCells(holder.box, bannerCount == 4 ? 2 : Math.min(bannerCount, 3), items.get(position).contents);
        }

        @Override
        public int getItemCount() {
            // Looks up its own type by its entry count, so the binder built for 2 counts
            // MORE_BANNER_BODY_2 rows.
            return countOf(items, viewTypes.get(bannerCount));
        }

        public static class MoreBannerBodyViewHolder extends CellsViewHolder {
            public MoreBannerBodyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The name line heading a category group; a tap opens the group's link.
     */
    public static class IndexMoreBannerHeaderBAdapter extends DataBinder<IndexMoreBannerHeaderBAdapter.MoreBannerHeaderBViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexMoreBannerHeaderBAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public MoreBannerHeaderBViewHolder newViewHolder(ViewGroup parent) {
            return new MoreBannerHeaderBViewHolder(inflate(parent, R.layout.view_index_more_header_b));
        }

        @Override
        public void bindViewHolder(MoreBannerHeaderBViewHolder holder, int position) {
            MoreBannerA banner = items.get(position).moreBanner;
            // cat_name wins whenever it is not null, even when empty; otherwise title is shown.
            holder.title.setText(banner.cat_name != null ? banner.cat_name : banner.title);
            holder.itemView.setOnClickListener(new LinkClickListener(banner.link));
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.MORE_BANNER_HEADER_B);
        }

        public static class MoreBannerHeaderBViewHolder extends UltimateRecyclerviewViewHolder {
            TextView title;

            public MoreBannerHeaderBViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.index_more_header_b_title);
            }
        }
    }

    /**
     * The entries of a category group, three to a row.
     */
    public static class IndexMoreBannerBodyBAdapter extends DataBinder<IndexMoreBannerBodyBAdapter.MoreBannerBodyBViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexMoreBannerBodyBAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public MoreBannerBodyBViewHolder newViewHolder(ViewGroup parent) {
            return new MoreBannerBodyBViewHolder(inflate(parent, R.layout.view_index_cells));
        }

        @Override
        public void bindViewHolder(MoreBannerBodyBViewHolder holder, int position) {
            // A fixed 3 columns, whatever the number of entries: 7 entries give rows of 3, 3 and
            // 1.
            fillContentCells(holder.box, 3, items.get(position).contents);
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.MORE_BANNER_BODY_B);
        }

        public static class MoreBannerBodyBViewHolder extends CellsViewHolder {
            public MoreBannerBodyBViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * A gray gap between sections; nothing to bind.
     */
    public static class IndexDividerAdapter extends DataBinder<UltimateRecyclerviewViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexDividerAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public UltimateRecyclerviewViewHolder newViewHolder(ViewGroup parent) {
            return new UltimateRecyclerviewViewHolder(inflate(parent, R.layout.view_index_divider));
        }

        @Override
        public void bindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.DIVIDER);
        }
    }

    /**
     * A white gap closing the sized groups; nothing to bind.
     */
    public static class IndexWhiteBottomAdapter extends DataBinder<UltimateRecyclerviewViewHolder> {
        private ArrayList<IndexItem> items;

        public IndexWhiteBottomAdapter(IndexMultiViewTypeAdapter adapter, ArrayList<IndexItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public UltimateRecyclerviewViewHolder newViewHolder(ViewGroup parent) {
            return new UltimateRecyclerviewViewHolder(inflate(parent, R.layout.view_index_white_bottom));
        }

        @Override
        public void bindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return countOf(items, IndexViewType.WHITE_BOTTOM);
        }
    }
}
