/*
 * Loads the category tree from the server and shows it as two linked lists: top-level categories
 * with icons, and the children of the checked category. When the response arrives, showCategories
 * builds both lists and starts with the first category's children. The two adapters share the
 * activity's details field: a top-level tap replaces that field and notifies DetailAdapter, which
 * reads its count and rows straight from it. A child tap opens the search list with the child's
 * name and id.
 */
package com.brinedex.appdroid.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.category.CategoryDetailData;
import com.brinedex.appdroid.model.category.CategoryResult;
import com.brinedex.appdroid.model.category.CategorySummaryDataItem;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Shows top-level categories on one side and the children of the checked one on the other. Tapping
 * a child lists the courses found for its name.
 */
public class CategoryActivity extends TranslucentActivity {

    /**
     * 顶层列表
     */
    private ListView summaryListView;
    /**
     * 下一级列表
     */
    private ListView detailListView;
    /**
     * Children of the currently checked top-level category, owned by the activity. DetailAdapter
     * and the detail click listener both read this field, so reassigning it changes what the
     * right-hand list shows and what a tap opens.
     */
    ArrayList<CategoryDetailData> details;

    /**
     * adapter
     */
    DetailAdapter detailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because showCategories finds its views by id once the
        // response arrives.
        setContentView(R.layout.activity_category);
        loadCategories();
    }

    private void loadCategories(){
        HttpClient.get(ApiUrls.buildUrl("ptlist/category")
                , new HttpResponseListener<CategoryResult>() {
                    @Override
                    public void onResponse(CategoryResult response) {
                        // Only the data array of the response is used. Its first element seeds the
                        // detail list.
                        showCategories(response.data);
                    }
                });
    }

    /**
     * 显示数据
     */
    private void showCategories(final ArrayList<CategorySummaryDataItem> data){
        // The progress wheel and the content layout swap visibility here, so the lists stay hidden
        // until the data is ready.
        findViewById(R.id.progress_wheel).setVisibility(View.GONE);
        findViewById(R.id.content_layout).setVisibility(View.VISIBLE);

        //build list
        summaryListView = (ListView)findViewById(R.id.category_summary_list);
        SummaryAdapter adapter = new SummaryAdapter(this, 0, data);
        summaryListView.setAdapter(adapter);
        // Marks the first row as checked, matching the details chosen below. The code assumes the
        // response has at least one top-level category.
        summaryListView.setItemChecked(0, true);

        detailListView = (ListView)findViewById(R.id.category_detail_list);
        // This must be set before setAdapter, because DetailAdapter.getCount reads details.size()
        // as soon as the list asks for its rows.
        details = data.get(0).data;
        detailAdapter = new DetailAdapter(this, 0);
        detailListView.setAdapter(detailAdapter);


        summaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Swapping the shared field and then calling notifyDataSetChanged is the whole
                // hand-off. For example, tapping row 2 makes the detail list redraw with
                // data.get(2).data.
                details = data.get(position).data;
                detailAdapter.notifyDataSetChanged();
            }
        });
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes into the same details list that the adapter is showing, so the position
                // matches the visible row.
                CategoryDetailData detailData = details.get(position);
                Intent intent = new Intent(CategoryActivity.this, SearchListActivity.class);
                // Passes the chosen child's name as the search keyword and its id under "cid".
                intent.putExtra("keyword", detailData.cname);
                intent.putExtra("cid", detailData.id);
                CategoryActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * 顶层adapter
     */
    public class SummaryAdapter extends ArrayAdapter {

        /**
         * list data
         */
        private ArrayList<CategorySummaryDataItem> items;
        private LayoutInflater inflater;

        /**
         * The list is passed to ArrayAdapter and also kept here, and getCount and getSummary read
         * the kept reference.
         */
        public SummaryAdapter(Context context, int textViewResourceId, ArrayList<CategorySummaryDataItem> items) {
            super(context, textViewResourceId,items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        /**
         * item
         */
        public CategorySummaryDataItem getSummary(int position) {
            return items.get(position);
        }

        /**
         * count
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * 获取item
         */
        @Override
        public Object getItem(int i) {
            return getSummary(i);
        }

        /**
         * view holder
         */
        class SummaryViewHolder {
            TextView nameText;
            SimpleDraweeView iconView;
        }

        /**
         * view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            SummaryViewHolder holder;
            // Holder pattern: a new row is inflated once and its child views are cached in the
            // tag. A recycled convertView reuses those cached views and only gets rebound.
            if (convertView == null) {
                holder = new SummaryViewHolder();
                itemView = inflater.inflate(R.layout.view_category_summary, null);
                holder.iconView = (SimpleDraweeView)itemView.findViewById(R.id.category_icon);
                holder.nameText = (TextView)itemView.findViewById(R.id.category_text);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (SummaryViewHolder)itemView.getTag();
            }

            CategorySummaryDataItem data = getSummary(position);
            holder.nameText.setText(data.cname);
            // The icon is loaded from the item's img_dl address, parsed as a URI.
            holder.iconView.setImageURI(Uri.parse(data.icon.img_dl));
            return itemView;
        }
    }

    //小列表适配器
    public class DetailAdapter extends ArrayAdapter{
        private LayoutInflater inflater;

        public DetailAdapter(Context context, int resource) {
            // No list is passed to ArrayAdapter here. Count and items come from the activity's
            // details field, so the adapter always reflects whatever details currently points to.
            super(context, resource);
            inflater = LayoutInflater.from(context);
        }

        public CategoryDetailData getDetail(int position){
            return details.get(position);
        }

        @Override
        public int getCount() {
            return details.size();
        }

        /**
         * item
         */
        @Override
        public Object getItem(int position) {
            return getDetail(position);
        }

        /**
         * view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            DetailViewHolder holder;
            if(convertView == null){
                holder = new DetailViewHolder();
                itemView = inflater.inflate(R.layout.view_category_detail, null);
                holder.nameText = (TextView)itemView.findViewById(R.id.category_detail_tv);
                itemView.setTag(holder);
            }else{
                itemView = convertView;
                holder = (DetailViewHolder)itemView.getTag();
            }
            CategoryDetailData data = getDetail(position);
            holder.nameText.setText(data.cname);
            return itemView;
        }

        /**
         * view holder
         */
        class DetailViewHolder{
            TextView nameText;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page-end call here pairs with the page-start call in onResume under the same page
        // name, so each visible stretch is timed.
        MobclickAgent.onPageEnd("所有类目");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("所有类目");
        MobclickAgent.onResume(this);
    }
}
