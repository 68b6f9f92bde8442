/*
 * Keeps its own list of ParticipantInfo and changes the entries in place. Every lookup goes
 * through matches, which compares a key with both the participant id and the terminal name.
 * Updates for one person find a single index and redraw that row. The host, speaker, roll-call and
 * hand marks are instead recomputed for every participant, and then the whole list is redrawn. The
 * bind step turns those flags into the name suffixes, a line of marks, and green or grey audio and
 * video labels.
 */
package com.alvoria.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.model.ParticipantInfo;

import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.List;

import owt.base.MediaConstraints;

/**
 * Participants in the meeting, with their host, self, hand, sharing, speaker and roll-call marks
 * and their audio and video state. A participant is found by participant id or terminal name.
 */
public class ParticipantAdapter2 extends RecyclerView.Adapter<ParticipantAdapter2.Holder> {
    private static final int ON = Color.parseColor("#2BA245");
    private static final int OFF = Color.parseColor("#BBBBBB");
    private final List<ParticipantInfo> participants;
    private final String currentUuid;
    private ParticipantClickListener listener;

    public interface ParticipantClickListener {
        void onParticipantClick(View view, ParticipantInfo info);
    }

    public ParticipantAdapter2(ArrayList<ParticipantInfo> participants, String currentUuid) {
        // A null list becomes an empty one, so participants is never null.
        this.participants = participants == null ? new ArrayList<>() : participants;
        this.currentUuid = currentUuid;
    }

    public void setParticipantClickListener(ParticipantClickListener listener) {
        this.listener = listener;
    }

    private static boolean matches(ParticipantInfo p, String key) {
        // An empty or null key never matches, so passing one to the update methods clears a mark
        // from everyone.
        return !TextUtils.isEmpty(key) && (key.equals(p.getId()) || key.equals(p.getTerminalName()));
    }

    private int indexOf(String key) {
        for (int i = 0; i < participants.size(); i++) {
            if (matches(participants.get(i), key)) {
                return i;
            }
        }
        return -1;
    }

    public void addOrUpdateParticipant(ParticipantInfo info) {
        // A known id has its entry replaced by the new object. Flags are not merged, so the row
        // then shows whatever marks info carries.
        int i = indexOf(info.getId());
        if (i >= 0) {
            participants.set(i, info);
            notifyItemChanged(i);
        } else {
            participants.add(info);
            notifyItemInserted(participants.size() - 1);
        }
    }

    /** Removes and returns the participant, or null when unknown. */
    public ParticipantInfo removeParticipant(String id) {
        int i = indexOf(id);
        if (i < 0) {
            return null;
        }
        notifyItemRemoved(i);
        return participants.remove(i);
    }

    /** The participant called in the roll call; everyone else loses the mark. */
    public void updateCallTheRoll(String id) {
        // Each participant is set true or false, so the mark moves to the named person instead of
        // piling up.
        for (ParticipantInfo p : participants) {
            p.setCallTheRoll(matches(p, id));
        }
        notifyDataSetChanged();
    }

    public void updateHandsRaised(ArrayList<String> hands) {
        for (ParticipantInfo p : participants) {
            boolean raised = false;
            for (String hand : hands) {
                // A participant is raised if any listed key matches. For example, the list ["p1",
                // "t9"] raises both the one with id p1 and the one with terminal name t9.
                raised |= matches(p, hand);
            }
            p.setHands(raised);
        }
        notifyDataSetChanged();
    }

    public void updateHost(String host) {
        for (ParticipantInfo p : participants) {
            p.setHost(matches(p, host));
        }
        notifyDataSetChanged();
    }

    public void updateSpeaker(String id) {
        for (ParticipantInfo p : participants) {
            p.setSpeaker(matches(p, id));
        }
        notifyDataSetChanged();
    }

    public void updateSharingStatus(String id, boolean sharing) {
        int i = indexOf(id);
        if (i >= 0) {
            participants.get(i).setSharing(sharing);
            notifyItemChanged(i);
        }
    }

    public void updateVideoStatus(String id, boolean video) {
        int i = indexOf(id);
        if (i >= 0) {
            participants.get(i).setVideo(video);
            notifyItemChanged(i);
        }
    }

    /** Copies the audio and/or video state of {@code info} (by {@code kind}) to the participant with its id. */
    public void updateMediaStatus(ParticipantInfo info, MediaConstraints.TrackKind kind) {
        int i = indexOf(info.getId());
        if (i < 0) {
            return;
        }
        ParticipantInfo p = participants.get(i);
        // AUDIO copies only audio and VIDEO copies only video. Any other kind, null included,
        // copies both.
        if (kind != MediaConstraints.TrackKind.VIDEO) {
            p.setAudio(info.getAudio());
        }
        if (kind != MediaConstraints.TrackKind.AUDIO) {
            p.setVideo(info.getVideo());
        }
        notifyItemChanged(i);
    }

    public void updateUserName(String id, String name) {
        int i = indexOf(id);
        if (i >= 0) {
            participants.get(i).setUserName(name);
            notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_participant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ParticipantInfo p = participants.get(position);
        Context context = holder.itemView.getContext();
        // The name is trimmed, and its first character becomes the text avatar. A missing name
        // leaves both empty.
        String name = p.getUserName() == null ? "" : p.getUserName().trim();
        holder.avatar.setText(name.isEmpty() ? "" : name.substring(0, 1));
        StringBuilder label = new StringBuilder(name);
        // Boolean.TRUE.equals treats a null flag as false, here and in appendIf.
        if (Boolean.TRUE.equals(p.getHost())) {
            label.append(context.getString(R.string.participant_host_mark));
        }
        // The self mark appears when currentUuid equals the participant id or the terminal name.
        if (matches(p, currentUuid)) {
            label.append(context.getString(R.string.participant_self_mark));
        }
        holder.name.setText(label);
        StringBuilder marks = new StringBuilder();
        appendIf(marks, p.getHands(), context.getString(R.string.hands_up));
        appendIf(marks, p.getSharing(), context.getString(R.string.participant_sharing));
        appendIf(marks, p.getSpeaker(), context.getString(R.string.participant_main_view));
        appendIf(marks, p.isCallTheRoll(), context.getString(R.string.participant_called));
        holder.marks.setText(marks);
        // The marks line takes no space when no flag is set.
        holder.marks.setVisibility(marks.length() > 0 ? View.VISIBLE : View.GONE);
        holder.audio.setTextColor(Boolean.TRUE.equals(p.getAudio()) ? ON : OFF);
        holder.video.setTextColor(Boolean.TRUE.equals(p.getVideo()) ? ON : OFF);
        // The listener is read when the row is clicked, so one set after binding still gets the
        // click. p is the object bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onParticipantClick(v, p);
            }
        });
    }

    private static void appendIf(StringBuilder sb, Boolean flag, String text) {
        if (Boolean.TRUE.equals(flag)) {
            // Marks are separated by a single space. With hands and sharing both set, the line
            // reads "<hands_up> <participant_sharing>".
            sb.append(sb.length() > 0 ? " " : "").append(text);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView avatar;
        final TextView name;
        final TextView marks;
        final TextView audio;
        final TextView video;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_header);
            name = itemView.findViewById(R.id.tv_participant_name);
            marks = itemView.findViewById(R.id.tv_participant_marks);
            audio = itemView.findViewById(R.id.tv_audio_state);
            video = itemView.findViewById(R.id.tv_video_state);
        }
    }
}
