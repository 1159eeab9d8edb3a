package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brinedex.appdroid.view.adapter.item.FootPrintItem;
import com.brinedex.appdroid.view.adapter.item.LoadMoreItem;
import com.marshalchen.ultimaterecyclerview.d;

import java.util.ArrayList;

/**
 * Multi-type list adapter whose rows are FootPrintItem entries. Each row's viewType chooses a
 * binder, and every binder is given this adapter and the same items list.
 */
public class FootPrintMultiViewTypeAdapter extends d {
    /**
     * This is initialized before the constructor body runs, so the list handed to every binder
     * below is never null.
     */
    private ArrayList<FootPrintItem> items = new ArrayList<>();
    private int mode = 0;

    public FootPrintMultiViewTypeAdapter(int mode){
        this.mode = mode;

        // Every binder is built before the registration calls below. Those calls pass these
        // fields, which would still be null if registration came first.
        this.headerAdapter = new FootPrintHeaderAdapter(this, items);
        this.bodyAdapter = new FootPrintBodyAdapter(this, items);
        this.bodyImage1Adapter = new FootPrintBodyImage1Adapter(this, items);
        // The last argument runs two below the type number: BODY_IMAGE_2 gets 0, BODY_IMAGE_5 gets
        // 3 and BODY_IMAGE_9 gets 7.
        this.bodyImage2Adapter = new FootPrintBodyImageAdapter(this, items, 0);
        this.bodyImage3Adapter = new FootPrintBodyImageAdapter(this, items, 1);
        this.bodyImage4Adapter = new FootPrintBodyImageAdapter(this, items, 2);
        this.bodyImage5Adapter = new FootPrintBodyImageAdapter(this, items, 3);
        this.bodyImage6Adapter = new FootPrintBodyImageAdapter(this, items, 4);
        this.bodyImage7Adapter = new FootPrintBodyImageAdapter(this, items, 5);
        this.bodyImage8Adapter = new FootPrintBodyImageAdapter(this, items, 6);
        this.bodyImage9Adapter = new FootPrintBodyImageAdapter(this, items, 7);
        this.tagAdapter = new FootPrintTagAdapter(this, items);
        // Of all the binders, only the action and banner binders receive mode.
        this.actionAdapter = new FootPrintActionAdapter(this, items, mode);
        this.likeAdapter = new FootPrintLikeAdapter(this, items);
        this.messageAdapter = new FootPrintMessageAdapter(this, items);
        this.footerAdapter = new FootPrintFooterAdapter(this, items);
        this.loadMoreAdapter = new FootPrintLoadMoreAdapter(this, items);
        this.hotTagAdapter = new FootPrintHotTagAdapter(this, items);
        this.bannerAdapter = new FootPrintBannerAdapter(this, items, mode);

        // BODY_IMAGE_0 is served by bodyAdapter. USER_DETAIL_TOP and USER_EMPTYVIEW get no binder
        // in this constructor.
        this.a(FootPrintViewType.HEADER, this.headerAdapter);
        this.a(FootPrintViewType.BODY_IMAGE_0, this.bodyAdapter);
        this.a(FootPrintViewType.BODY_IMAGE_1, this.bodyImage1Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_2, this.bodyImage2Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_3, this.bodyImage3Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_4, this.bodyImage4Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_5, this.bodyImage5Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_6, this.bodyImage6Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_7, this.bodyImage7Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_8, this.bodyImage8Adapter);
        this.a(FootPrintViewType.BODY_IMAGE_9, this.bodyImage9Adapter);
        this.a(FootPrintViewType.TAG, this.tagAdapter);
        this.a(FootPrintViewType.BODY_ACTION, this.actionAdapter);
        this.a(FootPrintViewType.BODY_LIKE, this.likeAdapter);
        this.a(FootPrintViewType.BODY_MESSAGE, this.messageAdapter);
        this.a(FootPrintViewType.FOOTER, this.footerAdapter);
        this.a(FootPrintViewType.LOADMORE, this.loadMoreAdapter);
        this.a(FootPrintViewType.BANNER, this.bannerAdapter);
        this.a(FootPrintViewType.HOTTAG, this.hotTagAdapter);
    }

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

    public void addItem(FootPrintItem footPrintItem){
        this.items.add(footPrintItem);
    }

    public void clearItems(){
        this.items.clear();;
    }

    public void removeLoadMore(){
        // An empty list gives -1 and is left alone. An entry is removed only when the last one's
        // viewType is LOADMORE.
        int lastPosition = this.items.size()-1;

        if(lastPosition > 0){
            if(this.items.get(lastPosition).viewType == FootPrintViewType.LOADMORE){
                this.items.remove(lastPosition);
            }
        }
    }

    /**
     * Acts on the last entry whenever it carries a LoadMoreItem, whatever its viewType. An empty
     * list or a null loadMore leaves everything unchanged.
     */
    public void setLoadMoreRetry(){

        if(this.items.size()== 0){
            return;
        }

        int lastPosition = this.items.size()-1;

        LoadMoreItem loadMoreItem = this.items.get(lastPosition).loadMore;

        if(loadMoreItem != null) {
            loadMoreItem.loading = false;
            loadMoreItem.text = "重新加载";

            this.c(lastPosition);
        }
    }

    /**
     * Follows the same rules as setLoadMoreRetry, with a different label.
     */
    public void setLoadMoreFinished(){

        if(this.items.size()== 0){
            return;
        }

        int lastPosition = this.items.size()-1;

        LoadMoreItem loadMoreItem = this.items.get(lastPosition).loadMore;

        if(loadMoreItem != null) {
            loadMoreItem.loading = false;
            loadMoreItem.text = "全部内容加载完成";

            this.c(lastPosition);
        }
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
     * h turns an int back into a constant by declaration order, so inserting or reordering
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
    public Enum g(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return this.items.get(position).viewType;
    }

    @Override
    public Enum h(int viewType) {
        // An int outside 0..20 throws ArrayIndexOutOfBoundsException.
        return FootPrintViewType.values()[viewType];
    }

    /**
     * Returns the same list the binders were given, not a copy.
     */
    public ArrayList<FootPrintItem> getItems() {
        return items;
    }

    // Hands the holder to the binder registered for its type
    @Override
    public void a(RecyclerView.ViewHolder holder, int i) {

        if(holder instanceof FootPrintHeaderAdapter.HeaderViewHolder){

            this.headerAdapter.a((FootPrintHeaderAdapter.HeaderViewHolder)holder, i);

        } else if(holder instanceof FootPrintBodyAdapter.BodyViewHolder){

            this.bodyAdapter.a((FootPrintBodyAdapter.BodyViewHolder)holder, i);

        } else if(holder instanceof FootPrintBodyImageAdapter.BodyImageViewHolder){

            // BODY_IMAGE_2 to BODY_IMAGE_9 share one holder class, so the row's viewType, not the
            // holder, picks the binder. A holder of this class at any other type is left unbound.
            Enum viewType = g(i);

            FootPrintBodyImageAdapter.BodyImageViewHolder bodyImageViewHolder = (FootPrintBodyImageAdapter.BodyImageViewHolder) holder;

            if(viewType == FootPrintViewType.BODY_IMAGE_2) {
                this.bodyImage2Adapter.a(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_3){
                this.bodyImage3Adapter.a(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_4){
                this.bodyImage4Adapter.a(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_5){
                this.bodyImage5Adapter.a(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_6){
                this.bodyImage6Adapter.a(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_7){
                this.bodyImage7Adapter.a(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_8){
                this.bodyImage8Adapter.a(bodyImageViewHolder, i);
            } else if(viewType == FootPrintViewType.BODY_IMAGE_9){
                this.bodyImage9Adapter.a(bodyImageViewHolder, i);
            }

        } else if(holder instanceof FootPrintTagAdapter.TagViewHolder){

            this.tagAdapter.a((FootPrintTagAdapter.TagViewHolder)holder, i);

        } else if(holder instanceof FootPrintBodyImage1Adapter.BodyImage1ViewHolder){

            this.bodyImage1Adapter.a((FootPrintBodyImage1Adapter.BodyImage1ViewHolder)holder, i);

        } else if(holder instanceof FootPrintActionAdapter.ActionViewHolder){

            this.actionAdapter.a((FootPrintActionAdapter.ActionViewHolder)holder, i);

        } else if(holder instanceof FootPrintLikeAdapter.LikeViewHolder){

            this.likeAdapter.a((FootPrintLikeAdapter.LikeViewHolder)holder, i);

        } else if(holder instanceof FootPrintMessageAdapter.MessageViewHolder){

            this.messageAdapter.a((FootPrintMessageAdapter.MessageViewHolder)holder, i);

        } else if(holder instanceof FootPrintLoadMoreAdapter.LoadMoreViewHolder){

            this.loadMoreAdapter.a((FootPrintLoadMoreAdapter.LoadMoreViewHolder)holder, i);

        } else if(holder instanceof FootPrintBannerAdapter.BannerViewHolder){

            this.bannerAdapter.a((FootPrintBannerAdapter.BannerViewHolder)holder, i);

        } else if(holder instanceof FootPrintHotTagAdapter.HotTagViewHolder){

            this.hotTagAdapter.a((FootPrintHotTagAdapter.HotTagViewHolder)holder, i);

        }

    }
}
