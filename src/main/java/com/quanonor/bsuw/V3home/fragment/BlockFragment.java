package com.quanonor.bsuw.V3home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ChatRoomPeopleActivity;
import com.quanonor.bsuw.V3home.adapter.BlockTeamAdapter;
import com.quanonor.bsuw.V3home.adapter.ChatRoomListAdapter;
import com.quanonor.bsuw.V3home.presenter.ChatRoomPresenter;
import com.quanonor.bsuw.V3model.ChatRoomListBean;
import com.quanonor.bsuw.V3model.ChatRoomListInfoBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.activity.TeamMessageActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 消息：区块（我加入的群、聊天室）
 */
public class BlockFragment extends BaseFragment implements IBaseView<Response> {
    private final List<Team> teams = new ArrayList<>();
    private final List<ChatRoomListBean.DataBean> rooms = new ArrayList<>();
    private BlockTeamAdapter teamAdapter;
    private ChatRoomListAdapter roomAdapter;
    private final ChatRoomPresenter presenter = new ChatRoomPresenter();
    private LoginTokenBean token;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_block, container, false);
        RecyclerView rvBlock = view.findViewById(R.id.rv_block);
        RecyclerView rvChatRoom = view.findViewById(R.id.rv_chat_room);
        teamAdapter = new BlockTeamAdapter(R.layout.block_team_item, teams);
        rvBlock.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvBlock.setAdapter(teamAdapter);
        roomAdapter = new ChatRoomListAdapter(R.layout.chat_room_list_item, rooms);
        rvChatRoom.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvChatRoom.setAdapter(roomAdapter);

        teamAdapter.setOnItemClickListener((adapter, v, position) -> {
            Intent intent = new Intent(getContext(), TeamMessageActivity.class);
            intent.putExtra("account", teams.get(position).getId());
            intent.putExtra("name", teams.get(position).getName());
            startActivity(intent);
        });

        roomAdapter.setOnItemClickListener((adapter, v, position) -> {
            NIMClient.getService(ChatRoomService.class).enterChatRoom(new EnterChatRoomData(rooms.get(position).getRoomid()));
            Intent intent = new Intent(getContext(), ChatRoomPeopleActivity.class);
            intent.putExtra("account", rooms.get(position).getRoomid());
            startActivity(intent);
        });

        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        presenter.onAttachView(this);
        if (token != null) {
            presenter.getChatRoomList(token.getToken_type() + " " + token.getAccess_token());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 群在聊天页里可能新建或解散，回来时重新查询
        teams.clear();
        teams.addAll(NIMClient.getService(TeamService.class).queryTeamListBlock());
        teamAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDetachView();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            token.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        if (response.code() == 401) {
            TokenOverdue(getActivity());
        } else if (response.code() != 200) {
            ErrorBean.ShowError(response, getContext());
        } else if (response.body() instanceof ChatRoomListBean) {
            rooms.clear();
            rooms.addAll(((ChatRoomListBean) response.body()).getData());
            roomAdapter.notifyDataSetChanged();
            if (!rooms.isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (ChatRoomListBean.DataBean room : rooms) {
                    ids.append(ids.length() == 0 ? "" : ",").append(room.getRoomid());
                }
                presenter.getChatRoomListInfo(token.getToken_type() + " " + token.getAccess_token(), ids.toString());
            }
        } else if (response.body() instanceof ChatRoomListInfoBean) {
            roomAdapter.updatePeopleNumber(((ChatRoomListInfoBean) response.body()).getData());
        }
    }

    @Override
    public void onLoadFail(String error) {
    }
}
