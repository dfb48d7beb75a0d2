/*
 * One search tab for a single message type. search sends the keyword and the type from the
 * fragment arguments to MessageApi. show then replaces the adapter's items with the parsed hits.
 * Each row is a MessageSearchItemHolder built from msg_item_v2. The adapter is created with the
 * fragment and its delegate is added in onCreate, before createView attaches it to the list.
 */
package com.cybezo.msg.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.api.MessageApi;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.search.BaseSearchTableFragment;

import java.util.List;

/**
 * A message search tab: the server's messages of the "messageType" argument that match the
 * keyword, a MessageSearchItemHolder row each.
 */
public class MessageSearchFragment extends BaseFragment implements BaseSearchTableFragment.SearchTab {
    /**
     * One delegate serves every message kind, since all hits share the BaseMessage type.
     */
    private final ListDelegationAdapter<MessageSearch.BaseMessage> adapter = new ListDelegationAdapter<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is added once per fragment instance, because onCreate runs once for each.
        adapter.addDelegate(new ListAdapterDelegate<MessageSearch.BaseMessage>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                return new MessageSearchItemHolder(parent.getContext(), LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item_v2, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull MessageSearch.BaseMessage item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
                ((MessageSearchItemHolder) holder).bind(item);
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.addItemDecoration(new ListDividerItemDecoration(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    /**
     * An empty keyword clears the results.
     */
    @Override
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            show(null);
            return;
        }
        // The "messageType" argument must name a MessageType constant, or valueOf throws.
        MessageType type = MessageType.valueOf(getArguments().getString("messageType"));
        // The request runs asynchronously, so results replace the list whenever they arrive.
        NetEngine.request(MessageApi.searchMessages(keyword, type)).execute(new NetEngine.CybezoNetResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to MessageSearch, and getMessages converts each hit to its
                // kind's class.
                show(((MessageSearch) response).getMessages());
            }

            @Override
            public boolean onFailed(int failedType, CybezoResponseError error) {
                // The error's exception goes to the base fragment's handleException, and true is
                // returned to the listener.
                handleException(error.getException());
                return true;
            }
        });
    }

    /**
     * Clears the items first, so null, as from an empty keyword, leaves an empty list.
     */
    private void show(List<MessageSearch.BaseMessage> messages) {
        adapter.getItems().clear();
        if (messages != null)
            adapter.getItems().addAll(messages);
        // Redraws the whole list, since it was replaced in one step.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getPageName() {
        return MessageSearchFragment.class.toString();
    }
}
