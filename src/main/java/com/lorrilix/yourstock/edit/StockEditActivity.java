package com.lorrilix.yourstock.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yournstock.R;
import com.lorrilix.yourstock.StockSearchActivity;

import ads.AdController;
import dialog.DeleteStockDialog;
import touch.ItemTouchCallback;
import common.AppConstants;
import common.AppPreferences;

import java.util.ArrayList;

//한 페이지의 주식 종목을 편집하는 화면

public class StockEditActivity extends AppCompatActivity implements View.OnClickListener, DeleteStockDialog.ConfirmListener {

    private AppPreferences database;
    private String pageNumber;
    private StockEditAdapter adapter;
    private DeleteStockDialog deleteDialog; //종목 삭제시 띄어주는 대화상자
    private Button addButton, deleteButton;
    /**
     * Per slot: [0] symbol, [1] tvName, [2] tvRate. It keeps the quote fields that the display
     * lists do not hold, so saveStocks can write them back.
     */
    private String[][] stockTable = new String[AppConstants.MAX_STOCKS][3];
    /**
     * The adapter holds these same list objects. They must be cleared and refilled, never
     * reassigned.
     */
    private ArrayList symbols; //종목 코드 리스트, StockEditAdapter와 함께 쓰도록 클래스 레벨에서 선언한다.
    private ArrayList stockNames;
    private ArrayList checkedFlags;
    private ArrayList stockGroups;
    private int themeMode;
    private AdController adsManager;
    private boolean adsEnabled = AppConstants.ADS_ENABLED;
    private ItemTouchHelper itemTouchHelper; //드래그 처리 관련 부분

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new AppPreferences(this);
        themeMode = database.getThemeMode();

        if (themeMode == AppConstants.THEME_WHITE) {
            setContentView(R.layout.activity_stock_edit);
        } else {
            setContentView(R.layout.activity_stock_edit_black);
        }

        Bundle extra = getIntent().getExtras();
        // The "page" extra must be a 1-based page number string. getGroupName takes the 0-based
        // index.
        pageNumber = extra.getString("page");
        TextView titleTextView = (TextView)findViewById(R.id.tvTitle);
        int pageNumberInt = Integer.parseInt(this.pageNumber);
        int pageIndex = pageNumberInt - 1;
        String textDetail = getString(R.string.str_edit_stock) + "(" + database.getGroupName(pageIndex) + ")";

        titleTextView.setText(textDetail);

        symbols = new ArrayList();
        stockNames = new ArrayList();
        checkedFlags = new ArrayList();
        stockGroups = new ArrayList();

        addButton = (Button) findViewById(R.id.btnAddStockItem);
        addButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btnDeleteStockItem);
        deleteButton.setOnClickListener(this);

        setupRecyclerView();

        //Stock Card 기존 종목 읽어오기
        reloadStocks();
        //Stock Count 만들기
        updateCountText();

        //광고 만드는 부분
        if (adsEnabled) {
            adsManager = new AdController(this);
            adsManager.loadAd();
        }
    }

    private void setupRecyclerView() { //Edit Stock Activity의 Recyclerview를 동작 시키는 부분
        // Setup RecyclerView
        int pageStockCnt = database.getGroupCount(pageNumber);

        if (pageStockCnt > 0) {
            String pageSettings = database.getGroupStocks(pageNumber);
            String groupSymbol, symbol, stockName;
            String[] stockArray, pageStockArray;
            int loopCount = 0;
            int length = 0;


            // [그룹;종목코드;종목이름;tvName;tvRate@@]
            pageStockArray = pageSettings.split("@@");
            length = pageStockArray.length;  //종목 갯수 구하기

            // At most MAX_STOCKS items are read, even if more are stored.
            for(int i = 0; i < length && loopCount < AppConstants.MAX_STOCKS; i++, loopCount++) {
                //그룹과 이름에서 종목 이름 추출해내기
                stockArray = pageStockArray[i].split(";");
                groupSymbol = stockArray[0]; //그룹
                symbol = stockArray[1]; //종목 코드
                stockName = stockArray[2]; //종목 이름
                symbols.add(symbol); //Id list에 넣어주기
                stockNames.add(stockName); //stock name list에 넣어 주기
                checkedFlags.add(0); //Check flag list에 넣어주기
                stockGroups.add(groupSymbol); //그룹 넣어주기
            }
        }

       //화면에 리스트를 표시할 adapter
       adapter = new StockEditAdapter(symbols, stockNames, checkedFlags, stockGroups, themeMode, new StockItemCallback() {
           @Override
           public void onStartDrag(StockEditAdapter.StockItemViewHolder holder) {
               // Start a drag whenever the handle view it touched
                onItemDragStart(holder);
           } //drag 되었을 때 호출되는 callback
       });

       //recycleview에 adapter 적용
        RecyclerView rvStocks = (RecyclerView) findViewById(R.id.rvEditStocks);
        rvStocks.setAdapter(adapter);

        // Initialize ItemTouchHelper, 뷰의 위치를 드래그드랍으로 swap하기 위한 helper class
        ItemTouchCallback StockCardActivityItemTouchHelperCallback = new ItemTouchCallback(adapter, themeMode);
        itemTouchHelper = new ItemTouchHelper(StockCardActivityItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rvStocks);
    }

    private void onItemDragStart(StockEditAdapter.StockItemViewHolder holder) { //dragging과 관련된 이벤트를 처리하는 부분
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(holder);
        }
    }

    /**
     * Returns the first slot whose nonempty symbol matches, or 1000 for not found. MAX_STOCKS
     * must stay below 1000 so a real index never collides with that value.
     */
    private int findStockIndex(String symbol) {
        int idx;

        for(idx = 0; idx < AppConstants.MAX_STOCKS ; idx++) {
            if (symbol.equals(stockTable[idx][0]) && !stockTable[idx][0].equals("")) {
                break; //같은 Symbol를 찾음
            }
        }

        if (idx == AppConstants.MAX_STOCKS) {
            idx = 1000; // 못찾았다를 의미하는 1000 이라는 값을 넣는다.
        }

        return idx;
    }

    private void reloadStocks() {
        int savedCount = database.getGroupCount(pageNumber); //페이지에 저장된 종목의 갯수 가져오기
        String pageSettings = "";
        int idx;
        int length, pageStockCount;
        String[] pageStockArray;
        String symbol = "", stockName = "", stockGroup = "";

        symbols.clear();
        stockNames.clear();
        checkedFlags.clear();
        stockGroups.clear();

        // All slots are reset to "" so that symbols from an earlier load cannot be matched by
        // findStockIndex.
        for(idx = 0; idx < AppConstants.MAX_STOCKS; idx++) {
            stockTable[idx][0] = "";
            stockTable[idx][1] = "";
            stockTable[idx][2] = "";
        }

        if (savedCount > 0) { //해당페이지에 주식이 이미 저장된 경우
            pageSettings = database.getGroupStocks(pageNumber); //주식 페이지 문자열 가져오기
            // String.split drops trailing empty strings, so the closing "@@" adds no empty item.
            pageStockArray = pageSettings.split("@@"); //주식 아이템별 구분은 @@으로 해서 아이템 배열 만들기
            length = pageStockArray.length;

            // 최대 종목 갯수까지만 읽는다.
            for(idx = 0, pageStockCount = 0; idx < length && pageStockCount < AppConstants.MAX_STOCKS ; idx++, pageStockCount++) {
                //그룹과 이름에서 종목 이름 추출해내기
                String[] stockArray = pageStockArray[idx].split(";"); //";"을 구분자로 group.symbol.name 가져오기
                stockGroup = stockArray[0]; //그룹
                symbol = stockArray[1]; //종목 코드
                stockName = stockArray[2]; //종목 이름
                // Every stored item must have five fields here; an item with fewer throws.
                String tvName = stockArray[3]; //tv name
                String tvRate = stockArray[4]; //tv Rate


                symbols.add(symbol); //Id list에 넣어주기

                stockNames.add(stockName); //stock name list에 넣어주기

                checkedFlags.add(0); //Check flag list에 넣어주기
                stockGroups.add(stockGroup); //그룹 넣어주기

                stockTable[pageStockCount][0] = symbol;
                stockTable[pageStockCount][1] = tvName;
                stockTable[pageStockCount][2] = tvRate;

            }
        } //end of if (savedCount > 0)

       //데이터가 변경 되었으므로 어댑터를 갱신하기
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes "" when the list is empty. If a symbol appears twice, both copies get the first
     * matching slot's tvName and tvRate. Symbols not in stockTable are written with "-" for both.
     */
    private void saveStocks() { //주식종목의 현재 순서대로 DB에 저장한다.
        int idx;
        String symbol, stockName, stockItem;
        String stockGroup;
        String pageSettings = "";
        String tvName;
        String tvRate;
        int length = symbols.size();

        for(idx = 0; idx < length; idx++) { //리스트에 있는 Symbol 만큼 반복한다.
            symbol = (String)symbols.get(idx);
            symbol = symbol.trim(); //공백 없애기
            stockName = (String)stockNames.get(idx);
            stockName = stockName.trim();
            stockGroup = (String)stockGroups.get(idx); //그룹 명 가져오기
            int findIdx = findStockIndex(symbol);
            if (findIdx != 1000) {
                tvName = stockTable[findIdx][1];
                tvRate = stockTable[findIdx][2];
            } else {
                tvName = "-";
                tvRate = "-";
            }
            stockItem = stockGroup + ";" + symbol + ";" + stockName + ";" + tvName + ";" + tvRate + "@@";
            pageSettings += stockItem; //스트링을 더해 나간다.

        }

        database.setGroupStocks(pageNumber, pageSettings); //DB에 스탁 속성값을 넣어준다.
    }


    @Override
    public void onPause() {
        if (adsEnabled) {
            if (adsManager != null) {
                adsManager.pause();
            }
        }

        super.onPause();
        // Saving on every pause is what persists drag reordering and check-independent edits.
        saveStocks();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled) {
            if (adsManager != null) {
                adsManager.resume();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adsEnabled) {
            if (adsManager != null) {
                adsManager.destroy();
            }
        }
        super.onDestroy();
        symbols.clear();
        stockNames.clear();
        checkedFlags.clear();
        stockGroups.clear();
    }

    @Override
    public void onBackPressed() {
        // Tells the caller that the page may have changed, whether or not anything was edited.
        setResult(AppConstants.RESULT_STOCKS_CHANGED);
        super.onBackPressed();
    }

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the result API requires.
     */
    ActivityResultLauncher<Intent> searchLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSearchResult
    );

    private void openStockSearch() {
        Intent searchIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("page", pageNumber);
        searchIntent.putExtras(bundle);

        searchIntent.setClass(this, StockSearchActivity.class);
        searchLauncher.launch(searchIntent);
    }

    private void onSearchResult(ActivityResult activityResult) {
        // The search screen writes to the database, so the lists are rebuilt from it rather than
        // from the result intent.
        if (activityResult.getResultCode() == AppConstants.RESULT_STOCK_ADDED) {
            reloadStocks(); //새 종목 추가 표시
            updateCountText(); //새 Count 표시 텍스트 변경
        }
    }

    private void updateCountText() {
        //현재 아이템 종목 갯수 구하기
        if (database != null) {
            // The count comes from the stored page data, not from the in-memory list.
            int selectedCount = database.getGroupCount(pageNumber);
            //현재 아이템 종목 갯수 텍스트 만들기
            String countString = selectedCount + "/" + AppConstants.MAX_STOCKS;
            TextView countTextView = (TextView) findViewById(R.id.tvCount);
            countTextView.setText( countString );
        }

    }

    @Override
    public void onConfirm() {
        removeCheckedItems();

        //아이템 배열 Count update하기
        updateCountText();

        if (deleteDialog != null) {
            if (deleteDialog.isDialogShowing()) {
                deleteDialog.dismissDialog();
            }
        }
        deleteDialog = null; //끝났으니 다시 초기화
    }

    public void showDeleteConfirmation() { //삭제 버튼 눌렀을 때 삭제 컨펌받기
        //대화상자가 이미 떠 있으면 다시 띄우지 않는다.

        if (deleteDialog != null) {
            // Prevents a second dialog while one is already open.
            if (deleteDialog.isDialogShowing()) {
                return;
            }
        }

        String checkedCount = String.valueOf(countCheckedItems());
        String stockText = checkedCount + " ";

        if (Integer.parseInt(checkedCount) > 1) {
            stockText += getString(R.string.str_stocks);
        } else {
            stockText += getString(R.string.str_stock);
        }

        String delMessage = getString(R.string.str_removed) + ": " + stockText;
        deleteDialog = new DeleteStockDialog(StockEditActivity.this, StockEditActivity.this, delMessage, themeMode);
        deleteDialog.showDialog();
    }

    public void onClick(View v) { //사용자 터치를 다루는 부분
        switch( v.getId() ) {
            case R.id.btnAddStockItem:
                //최대 종목 갯수 넘는지 살펴보기
                if (symbols.size() >= AppConstants.MAX_STOCKS) {
                    Context context = getApplicationContext();
                    String warning = getString(R.string.str_the_max_item) + " " + AppConstants.MAX_STOCKS;
                    Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
                } else {
                    openStockSearch(); // 추가모드 클릭
                }
                break;

            case R.id.btnDeleteStockItem:
                //체크된 종목이 있는지 살펴보기
                if (hasCheckedItems()) {
                    showDeleteConfirmation();
                } else {
                    Context context = getApplicationContext();
                    String warning = "Please check the deleted stock items";
                    Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        } //end of switch
    }

    public boolean hasCheckedItems() {
        //list 스캔하여 체크를 하나라도 했는지 확인하는 부분
        boolean found = false;
        int itemCount = checkedFlags.size();
        int i, checkState;

        for(i = 0; i < itemCount; i++) {
            checkState = (int)checkedFlags.get(i); //Is the item already checked on?
            if (checkState == 1) {
                found = true; //하나라도 체크를 했으면, 지울 체크항목이 있다는 것을 의미한다.
                break;
            }
        }

        return found;
    }

    private int countCheckedItems() {
        //list 스캔하여 체크된 항목 수를 세는 부분
        int i, checkState, count;
        int itemCount = checkedFlags.size();

        count = 0;

        for (i = 0; i < itemCount; i++) {
            checkState = (int)checkedFlags.get(i); //Is the item already checked on?
            if (checkState == 1) {
                count += 1;
            }
        }

        return count;
    }

    private void removeCheckedItems() {
        //종목을 지우는 부분 (체크 표시되어 있는 종목)
        //삭제 후에는 같은 인덱스를 다시 검사하도록 인덱스를 하나 줄인다.
        int checkState;
        int checkSize = checkedFlags.size();

        // Stepping idx back after a removal re-checks the item that shifted into that slot.
        // Example: flags [1,1,0] → remove at 0 → [1,0], recheck 0 → remove → [0].
        for (int idx= 0; idx < checkSize; idx++) {
            checkState = (int)checkedFlags.get(idx);

            if (checkState == 1) { //is the item already checked on?
                // The four lists must be removed from at the same index to keep them aligned.
                symbols.remove(idx);
                stockNames.remove(idx);
                checkedFlags.remove(idx);
                stockGroups.remove(idx);
                idx = idx - 1;
                checkSize = checkedFlags.size();
            }
        }

        //데이터가 변경 되었으므로 어댑터를 갱신
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Saved immediately, so a deletion persists even if onPause is never reached.
        saveStocks(); //DB에 저장
    }



}
