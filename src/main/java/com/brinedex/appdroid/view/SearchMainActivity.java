/*
 * Lets the user type a search word or pick one from the stored history, then returns it to the
 * calling activity as the "keyword" extra with RESULT_OK. onCreate must run initDao before
 * initViews, because the history list is loaded from recordDao while the views are built. A
 * submitted word is looked up by exact content. A new word is inserted into both the database and
 * the on-screen list, while a known word only gets its date refreshed, so the newest-first
 * ordering brings it to the top next time. Tapping the list footer wipes the table and the
 * adapter's list together.
 */
package com.brinedex.appdroid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.keyword.KeywordStore;
import com.brinedex.appdroid.third.greendao.SearchRecord;
import com.brinedex.appdroid.third.greendao.SearchRecordDao;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.KApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchMainActivity extends TranslucentActivity {

    /**
     * Set in initDao, and every database call below goes through it, so it must be assigned before
     * initViews runs.
     */
    private SearchRecordDao recordDao;
    private ListView listView;
    /**
     * The footer's text view, which shows the empty-history tip when there are no records, either
     * at start or after clearHistory.
     */
    private TextView footerTipView;
    RecordAdapter adapter;
    EditText searchEdit;
    View clearButton;

    /**
     * Matches the stored content exactly, so "java" and "java " are different records;
     * submitSearch trims first so the same word always looks the same. Returns the first match, or
     * null when there is none.
     */
    private SearchRecord findRecord(String content) {
        de.greenrobot.dao.query.QueryBuilder<SearchRecord> query = this.recordDao.queryBuilder().where(SearchRecordDao.Properties.content.eq(content));
        if (query.list() != null) {
            List<SearchRecord> record = query.list();
            if (record != null && record.size() != 0) {
                return record.get(0);
            }
        }
        return null;
    }

    /**
     * Refreshing the date is what moves a repeated search to the top, because loadHistory sorts by
     * date descending.
     */
    private void touchRecord(SearchRecord record) {
        record.setDate(new Date());
        recordDao.update(record);
    }

    /**
     * Also persists the word with KeywordStore, then hands it back to whichever activity started
     * this one for a result, and closes.
     */
    private void finishWithKeyword(String word) {
        KeywordStore.saveKeyword(this, word);
        Intent result = new Intent();
        result.putExtra("keyword", word);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void saveRecord(String word) {
        // A null key lets greenDAO assign the row id on insert; the two empty strings fill the
        // record's other text columns.
        recordDao.insert(new SearchRecord(null, word, "", "", new Date()));
    }

    /**
     * 初始化搜索框和搜索记录列表
     */
    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit_text);
        clearButton = findViewById(R.id.search_main_clear_text);
        // A word passed in by the caller is shown again, with the cursor after its last character
        // and the clear button visible to match.
        String temp = getIntent().getStringExtra("tempKeyword");
        if (!TextUtils.isEmpty(temp)) {
            searchEdit.setText(temp);
            searchEdit.setSelection(temp.length());
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
        bindListeners();
        listView = (ListView) findViewById(R.id.search_record_lv);
        // Inflated with no parent, so the layout's root params are not resolved against the list.
        View footer = getLayoutInflater().inflate(R.layout.footer_search_history, null);
        footerTipView = (TextView) footer.findViewById(R.id.listview_footer_tips);
        ArrayList<SearchRecord> records = loadHistory();
        // Only the empty case sets text here; when records exist, the footer keeps whatever text
        // its layout gives it.
        if (records == null || records.size() == 0) {
            footerTipView.setText(getString(R.string.tips_search_empty));
        }
        // The footer is added before setAdapter, as older ListView versions require, and it then
        // sits at position getCount().
        listView.addFooterView(footer);
        adapter = new RecordAdapter(this, records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击列表尾部清空搜索记录
                if (position >= adapter.getCount()) {
                    // With three records, the rows are positions 0 to 2 and the footer is position
                    // 3, so only a footer tap reaches this line.
                    clearHistory();
                    return;
                }
                // Picking a row returns its word directly, without touching its stored date.
                finishWithKeyword(adapter.getRecord(position).getContent());
            }
        });
        findViewById(R.id.search_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSearch();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged, which hides this button again.
                searchEdit.setText("");
            }
        });
    }


    /**
     * Clears the database and the in-memory list together. The adapter reads the very list
     * returned by getRecords, so clearing it and notifying empties the screen without a reload.
     */
    final void clearHistory() {
        deleteAllRecords();
        adapter.getRecords().clear();
        adapter.notifyDataSetChanged();
        footerTipView.setText(getString(R.string.tips_search_empty));
    }

    private void bindListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keyCode, KeyEvent keyEvent) {
                // Despite its name, the second argument is the editor action id, so this fires on
                // the keyboard's search action.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                }
                // Returning false leaves the event to the default handling as well.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // INVISIBLE rather than GONE keeps the button's space, so the text field doesn't
                // shift as text comes and goes.
                if (charSequence != null && charSequence.length() != 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 保存或更新搜索记录，并返回关键词
     */
    final void submitSearch() {
        // Leading and trailing spaces are dropped, so the lookup and the stored record use the
        // same form; blank input does nothing.
        String word = searchEdit.getText().toString().trim();
        if (word.isEmpty()) {
            return;
        }
        SearchRecord record = findRecord(word);
        if (record == null) {
            saveRecord(word);
            // Index 0 puts the new word at the head of the newest-first list.
            adapter.insertRecord(new SearchRecord(null, word, "", "", new Date()), 0);
            adapter.notifyDataSetChanged();
        } else {
            touchRecord(record);
        }
        finishWithKeyword(word);
    }

    /**
     * 获取所有搜索记录
     */
    private ArrayList<SearchRecord> loadHistory() {
        // Newest first by date. The result is copied into an ArrayList because the adapter inserts
        // into and clears this list in place.
        return new ArrayList<>(recordDao.queryBuilder().orderDesc(SearchRecordDao.Properties.date).build().list());
    }


    private void initDao() {
        // The DAO comes from the application's shared DAO session.
        recordDao = KApplication.getInstance().getDaoSession().getSearchRecordDao();
    }

    private void deleteAllRecords() {
        recordDao.deleteAll();
    }

    /********************* Inner Class *********************/
    class RecordAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        private WeakReference<Context> contextRef;
        /**
         * The adapter's only data. ArrayAdapter is given no list (resource 0, no objects), so
         * getCount, getItem and getView are overridden to read this one, and changes must go
         * through insertRecord, insert or getRecords.
         */
        private ArrayList<SearchRecord> records;

        public RecordAdapter(Context context, ArrayList<SearchRecord> list) {
            super(context, 0);
            // A null list becomes an empty one, so getCount never dereferences null.
            if (list == null) {
                records = new ArrayList<>();
            } else {
                records = list;
            }
            contextRef = new WeakReference<>(context);
            inflater = LayoutInflater.from(context);
        }

        public SearchRecord getRecord(int index) {
            return records.get(index);
        }

        public ArrayList<SearchRecord> getRecords() {
            return records;
        }

        public void insertRecord(SearchRecord record, int index) {
            records.add(index, record);
        }

        @Override
        public int getCount() {
            // The footer is not counted, which is what lets onItemClick tell it apart from rows.
            return records.size();
        }

        class ViewHolder {
            TextView label;
        }

        @Override
        public Object getItem(int i) {
            return getRecord(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                // The root of simple_list_item_1 is itself a TextView, so the inflated view serves
                // directly as the label.
                v = inflater.inflate(android.R.layout.simple_list_item_1, null);
                holder.label = (TextView) v;
                v.setTag(holder);
            } else {
                // A recycled row already carries the holder it got when first inflated.
                holder = (ViewHolder) v.getTag();
            }
            holder.label.setText(getRecord(position).getContent());
            return v;
        }

        @Override
        public void insert(Object object, int index) {
            // Routes ArrayAdapter's insert to the adapter's own list; the cast fails for anything
            // but a SearchRecord.
            insertRecord((SearchRecord) object, index);
        }
    }

    /********************* Lifecycle *********************/
    @Override
    public void navToBack(View view) {
        // The back transition is played after finish.
        finish();
        new ActivityAnimator().playBackAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        initDao();
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This page end and pause pair with the start and resume in onResume, so the analytics SDK
        // can time this screen.
        MobclickAgent.onPageEnd("搜索_记录");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("搜索_记录");
        MobclickAgent.onResume(this);
    }
}
