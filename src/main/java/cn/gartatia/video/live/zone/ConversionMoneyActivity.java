/*
 * Shows the account balance and a grid of exchange options fetched from the server. The user picks
 * one option and presses the conversion button to exchange it. Exactly one option is meant to be
 * marked: selectedPosition holds its index, and the matching item carries isSelected = true for
 * the adapter to draw. After a successful exchange the data is reloaded so the balance and options
 * are current. The header's right button opens the exchange history.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.ConversionMoneyAdapter;
import cn.gartatia.video.live.model.ConversionMoneyListResult;
import cn.gartatia.video.live.pulltorefresh.GridViewWithHeaderAndFooter;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

import java.util.List;

//账户余额
public class ConversionMoneyActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private GridViewWithHeaderAndFooter gridView;
    private ConversionMoneyAdapter adapter;
    private TextView balanceView;
    private Account account;
    /**
     * Index of the chosen option in the adapter. It starts at 0, so the first option is
     * preselected, and it keeps its value across reloads.
     */
    public int selectedPosition = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, ConversionMoneyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_money);

        account = AccountManager.getAccount();

        initViews();
        loadData();
    }

    private void initViews() {
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.head_right).setVisibility(View.VISIBLE);
        findViewById(R.id.head_right).setOnClickListener(this);
        findViewById(R.id.conversion_btn).setOnClickListener(this);

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.public_items_gridview);
        balanceView = (TextView) findViewById(R.id.user_balance);
    }

    /**
     * Each call builds a new adapter and attaches it to the grid. Reloading after a conversion
     * therefore replaces the grid's adapter instead of refreshing the old one.
     */
    private void loadData() {

        TextView title = (TextView) this.findViewById(R.id.head_title);
        title.setText("账户余额");

        Button right = (Button)this.findViewById(R.id.head_right);
        right.setText("兑换纪录");

        adapter = new ConversionMoneyAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        ConversionMoneyListResult conversionMoneyListResult = new ConversionMoneyListResult();
        conversionMoneyListResult.getConversionMoneyList(new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object response) {
                super.onResponse(response);

                ConversionMoneyListResult result = (ConversionMoneyListResult)response;

                if(!"0".equalsIgnoreCase(result.error)){
                    //操作失败
                    ToastUtil.showReusableToast(ConversionMoneyActivity.this, result.errmsg);
                } else {

                    // The score field from the response is what is displayed as the balance.
                    balanceView.setText(result.result.score);

                    List<ConversionMoneyListResult.ConversionMoneyItem> conversionMoneyItems = result.result.exchange;

                    // With no options, refreshUI is never called and the grid stays empty.
                    if(conversionMoneyItems.size() == 0){
                        return;
                    }

                    // The remembered position is applied to the fresh items; when the new list is
                    // too short for it, the selection falls back to the first item.
                    if(selectedPosition >= conversionMoneyItems.size()){
                        selectedPosition = 0;
                    }
                    // The flag is set on the fresh item before refreshUI, so the grid shows the
                    // preselection as soon as it draws. For example, with selectedPosition 1 and
                    // four items, the second item is marked.
                    ConversionMoneyListResult.ConversionMoneyItem item = conversionMoneyItems.get(selectedPosition);

                    if(item != null){
                        item.isSelected = true;
                    }

                    adapter.refreshUI(conversionMoneyItems);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.head_back:
                ConversionMoneyActivity.this.finish();
                break;


            case R.id.conversion_btn:

                // This stops the button from acting when the index does not fit the adapter, for
                // example before any options have loaded.
                if(selectedPosition < 0 || selectedPosition >= adapter.getCount()){
                    return;
                }

                ConversionMoneyListResult.ConversionMoneyItem item = (ConversionMoneyListResult.ConversionMoneyItem)adapter.getItem(selectedPosition);

                if(item != null){
                    convertMoney(item);
                }

                break;

            case R.id.head_right:
                ConversionRecordActivity.start(this);
                break;

            default:
                break;
        }
    }

    /**
     * The request uses the chosen item's own id, and its response is read as a ConversionMoneyItem
     * that carries error and errmsg.
     */
    private void convertMoney(ConversionMoneyListResult.ConversionMoneyItem item){
        item.ConversionMoney(item.id, new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object response) {
                super.onResponse(response);

                ConversionMoneyListResult.ConversionMoneyItem item = (ConversionMoneyListResult.ConversionMoneyItem)response;

                if(!"0".equalsIgnoreCase(item.error)){
                    //操作失败
                    ToastUtil.showReusableToast(ConversionMoneyActivity.this, item.errmsg);
                } else {

                    ToastUtil.showCenteredToast(ConversionMoneyActivity.this,"兑换成功");

                    // On success the whole screen reloads. The kept selectedPosition then
                    // reselects the same slot if the new list is long enough, and otherwise falls
                    // back to 0.
                    loadData();

                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping the option that is already selected changes nothing.
        if(selectedPosition == position){
            return;
        }

        if(position < 0 || position>= adapter.getCount()){
            return;
        }

        ConversionMoneyListResult.ConversionMoneyItem item = (ConversionMoneyListResult.ConversionMoneyItem)adapter.getItem(position);

        // The new item is marked before the old one is cleared, then the index moves and the grid
        // redraws. For example, with 0 selected, tapping 2 sets item 2 true, sets item 0 false,
        // and makes selectedPosition 2.
        if(item != null){
            item.isSelected = true;

        }

        item = (ConversionMoneyListResult.ConversionMoneyItem)adapter.getItem(selectedPosition);
        if(item != null){
            item.isSelected = false;
        }

        selectedPosition = position;

        adapter.notifyDataSetChanged();
    }
}
