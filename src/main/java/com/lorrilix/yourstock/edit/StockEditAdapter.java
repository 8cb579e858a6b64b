package com.lorrilix.yourstock.edit;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yournstock.R;

import java.util.ArrayList;

import common.AppConstants;
import common.StockFormatter;

/**
 * Shares its four lists with StockEditActivity. Changes made here are what the activity saves.
 * All four lists must stay the same length.
 */
public class StockEditAdapter extends RecyclerView.Adapter<StockEditAdapter.StockItemViewHolder> {

    private ArrayList symbols;
    private ArrayList stockNames;
    private ArrayList checkedFlags;
    private ArrayList stockGroups;
    private int mode; //Theme Mode 다루기
    private StockItemCallback listener;

    public class StockItemViewHolder extends RecyclerView.ViewHolder {
        TextView stockCodeView;
        TextView stockNameView;
        TextView positionView;
        ImageView dragIconView;
        CheckBox checkBox;
        StockItemViewHolder selfHolder;

        public StockItemViewHolder(View itemView) {
            super(itemView);

            //view lookup cache stored in a viewholder
            stockCodeView = (TextView) itemView.findViewById(R.id.tvStockNumber);
            stockNameView = (TextView) itemView.findViewById(R.id.tvStockName);
            positionView = (TextView) itemView.findViewById(R.id.tvNumber);
            dragIconView = (ImageView) itemView.findViewById(R.id.ivStockDragIcon);
            checkBox = (CheckBox) itemView.findViewById(R.id.chkStock);
            selfHolder = this;

            StockItemViewHolder StockItemViewHolderImpl = this; //람다 선언을 위해서 하는 것이다.

            dragIconView.setOnTouchListener(((v, event) -> StockItemViewHolderImpl.onDragTouch(v, event)));
        }

        private boolean onDragTouch(View v, MotionEvent event) {
            boolean isTouching = false;
            // Trigger a drag-and-drop operation when dragIcon is touching
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Create a drag event
                listener.onStartDrag(this.selfHolder);
            }
            // Returns false, so the touch is not consumed and still reaches other handlers.
            return isTouching;
        }
    }

    public StockEditAdapter(ArrayList symbols, ArrayList stockNames, ArrayList checkedFlags, ArrayList stockGroups, int mode, StockItemCallback listener) {
        //데이터 세팅
        this.symbols = symbols;
        this.stockNames = stockNames;
        this.checkedFlags = checkedFlags;
        this.stockGroups = stockGroups;
        this.mode = mode;
        this.listener = listener;
    }
    public void bindItem(StockItemViewHolder holder, int position) {
        //값을 position에 bind 한다.
        //stock position view에 일련번호 만들기
        holder.positionView.setText(String.valueOf(position+1));

        //Stock 체크 표시 만들기
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(holder, holder.getAdapterPosition(), buttonView, isChecked));

        if ((int) checkedFlags.get(position) == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false); //checkBox 선택 해제
        }
        
        //stock Code view 값 만들기
        String market = (String) stockGroups.get(position);
        String stockCode = StockFormatter.formatSymbol((String) symbols.get(position), market); //format 변경된 종목코드 반환한다.
        String text = market + ": " + stockCode;

        holder.stockCodeView.setText(text);
        //stock Name view 값 만들기
        holder.stockNameView.setText((String) stockNames.get(position));
    }

    private void onCheckChanged(StockItemViewHolder holder, int position, CompoundButton buttonView, boolean isChecked) {
        //stock checkbox 클릭시 수행하기
        holder.checkBox.setChecked(isChecked);

        //check on setting
        if (isChecked) {
            checkedFlags.set(position, 1);
        } else {
            checkedFlags.set(position, 0);
        }
    }

    @NonNull
    @Override
    public StockItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //여기서는 stock layout xml을 만들어 주는 부분
        View contactView;
        LayoutInflater layoutInflater;

        if (mode == AppConstants.THEME_WHITE) {
            layoutInflater = LayoutInflater.from(parent.getContext());
            contactView = layoutInflater.inflate(R.layout.drag_list_item_edit_activity, parent, false);
        } else {
            layoutInflater = LayoutInflater.from(parent.getContext());
            contactView = layoutInflater.inflate(R.layout.drag_list_item_edit_activity_black, parent, false);
        }

        //마지막 argument false: itemView를 parent에 바로 attach하지 않는다.
        // return a ViewHolder
        StockItemViewHolder viewHolder = new StockItemViewHolder(contactView);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull StockItemViewHolder holder, int position) {
        //데이터 엔티티를 받아서 view로 표현해 주는 부분이다.
        // Get the data model based on position
        // Set item views based on your views and data model
        bindItem(holder, position);
    }


    @Override
    public int getItemCount() {
        // checkedFlags defines the row count, so every list must have the same number of entries.
        return checkedFlags.size(); //종목 갯수 리턴
    }

    /**
     * Remove then insert, e.g. moving 0 to 2 in [a,b,c] gives [b,c,a]. The check flag moves with
     * its row.
     */
    public void moveItem(int fromPosition, int toPosition) {
        //Update Model
        String fromSymbol = (String) symbols.get(fromPosition);
        String fromStockName = (String) stockNames.get(fromPosition);
        String fromGroup = (String) stockGroups.get(fromPosition);
        int fromCheckFlag = (int) checkedFlags.get(fromPosition);

        symbols.remove(fromPosition);
        stockNames.remove(fromPosition);
        checkedFlags.remove(fromPosition);
        stockGroups.remove(fromPosition);

        symbols.add(toPosition, fromSymbol);
        stockNames.add(toPosition, fromStockName);
        checkedFlags.add(toPosition, fromCheckFlag);
        stockGroups.add(toPosition, fromGroup);

        //Update UI
        notifyItemMoved(fromPosition, toPosition);

        //변경된 순서는 StockEditActivity의 onPause에서 DB에 저장된다.
    }
}
