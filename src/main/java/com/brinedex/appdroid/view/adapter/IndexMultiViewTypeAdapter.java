package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brinedex.appdroid.view.adapter.item.IndexItem;
import com.marshalchen.ultimaterecyclerview.d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Multi-type adapter for IndexItem rows. The multi-banner body types share one binder class, with
 * one instance for each banner count from 2 to 9.
 */
public class IndexMultiViewTypeAdapter extends d {
    private ArrayList<IndexItem> items = new ArrayList<>();
    /**
     * Maps a banner count to the binder built for that count. Only keys 2 through 9 are ever put
     * in.
     */
    private HashMap<Integer, IndexMoreBannerBodyAdapter> moreBannerBodyAdapters = new HashMap<>();

    /**
     * Static and filled once at class load, so every instance shares it. Its keys 2 to 9 match
     * those of moreBannerBodyAdapters; for example, 4 maps to MORE_BANNER_BODY_4.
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

        // Binders are built before the registration calls below, which would otherwise pass null
        // fields.
        this.bannerBigAdapter = new IndexBannerBigAdapter(this, items);
        this.categoryAdapter = new IndexCategoryAdapter(this, items);
        this.dividerAdapter = new IndexDividerAdapter(this, items);
        this.bannerSmallAdapter = new IndexBannerSmallAdapter(this, items);
        this.moreBannerHeaderAdapter = new IndexMoreBannerHeaderAdapter(this, items);
        this.whiteBottomAdapter = new IndexWhiteBottomAdapter(this, items);
        // The last argument equals the banner count, which is also the key this binder gets in
        // moreBannerBodyAdapters.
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

        this.a(IndexViewType.BANNER_BIG, this.bannerBigAdapter);
        this.a(IndexViewType.CATEGORY, this.categoryAdapter);
        this.a(IndexViewType.DIVIDER, this.dividerAdapter);
        this.a(IndexViewType.BANNER_SMALL, this.bannerSmallAdapter);
        this.a(IndexViewType.MORE_BANNER_HEADER, this.moreBannerHeaderAdapter);
        this.a(IndexViewType.MORE_BANNER_BODY_2, this.moreBannerBody2Adapter);
        this.a(IndexViewType.MORE_BANNER_BODY_3, this.moreBannerBody3Adapter);
        this.a(IndexViewType.MORE_BANNER_BODY_4, this.moreBannerBody4Adapter);
        this.a(IndexViewType.MORE_BANNER_BODY_5, this.moreBannerBody5Adapter);
        this.a(IndexViewType.MORE_BANNER_BODY_6, this.moreBannerBody6Adapter);
        this.a(IndexViewType.MORE_BANNER_BODY_7, this.moreBannerBody7Adapter);
        this.a(IndexViewType.MORE_BANNER_BODY_8, this.moreBannerBody8Adapter);
        this.a(IndexViewType.MORE_BANNER_BODY_9, this.moreBannerBody9Adapter);
        this.a(IndexViewType.WHITE_BOTTOM, this.whiteBottomAdapter);
        this.a(IndexViewType.MORE_BANNER_HEADER_B, this.moreBannerHeaderBAdapter);
        this.a(IndexViewType.MORE_BANNER_BODY_B, this.moreBannerBodyBAdapter);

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

    public void addItem(IndexItem indexItem){
        this.items.add(indexItem);
    }

    public void clearItems(){
        this.items.clear();;
    }

    @Override
    public RecyclerView.ViewHolder b(View view) {
        Log.e("TAG", "getViewHolder() called with: view = [" + view + "]");
        return null;
    }

    @Override
    public RecyclerView.ViewHolder c(ViewGroup viewGroup) {
        Log.e("TAG", "onCreateViewHolder() called with: parent = [" + viewGroup + "]");
        return null;
    }

    @Override
    public int e() {
        return this.items.size();
    }

    @Override
    public void c(RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public RecyclerView.ViewHolder b(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int a() {
        return this.items.size();
    }

    @Override
    public long f(int i) {
        return 0;
    }

    /**
     * h converts an int by declaration order, so reordering constants shifts the mapping. For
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
    public Enum g(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return this.items.get(position).viewType;
    }

    @Override
    public Enum h(int viewType) {
        // An int outside 0..15 throws ArrayIndexOutOfBoundsException.
        return IndexViewType.values()[viewType];
    }

    // Hands the holder to the binder registered for its type
    @Override
    public void a(RecyclerView.ViewHolder holder, int i) {

        if(holder instanceof IndexBannerBigAdapter.BannerBigViewHolder){

            this.bannerBigAdapter.a((IndexBannerBigAdapter.BannerBigViewHolder)holder, i);

        } else if(holder instanceof IndexCategoryAdapter.CategoryViewHolder){

            this.categoryAdapter.a((IndexCategoryAdapter.CategoryViewHolder)holder, i);

        } else if(holder instanceof IndexBannerSmallAdapter.BannerSmallViewHolder){

            this.bannerSmallAdapter.a((IndexBannerSmallAdapter.BannerSmallViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerHeaderAdapter.MoreBannerHeaderViewHolder){

            this.moreBannerHeaderAdapter.a((IndexMoreBannerHeaderAdapter.MoreBannerHeaderViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerBodyAdapter.MoreBannerBodyViewHolder){

            // the binder is picked by the number of banners in the row
            IndexMoreBannerBodyAdapter adapter = this.moreBannerBodyAdapters.get(this.items.get(i).banners.size());

            // The row's viewType is not consulted here; if it disagrees with the banner count, the
            // count wins. A count outside 2 to 9 finds no map entry, so this call throws
            // NullPointerException.
            adapter.a((IndexMoreBannerBodyAdapter.MoreBannerBodyViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerHeaderBAdapter.MoreBannerHeaderBViewHolder){

            this.moreBannerHeaderBAdapter.a((IndexMoreBannerHeaderBAdapter.MoreBannerHeaderBViewHolder)holder, i);

        } else if(holder instanceof IndexMoreBannerBodyBAdapter.MoreBannerBodyBViewHolder){

            this.moreBannerBodyBAdapter.a((IndexMoreBannerBodyBAdapter.MoreBannerBodyBViewHolder)holder, i);

        }

    }
}
