/*
 * Models a vote with its subject, description, counters and integer flags, its questions as
 * VoteDetail objects, and a MineResult holding a second VoteDetail list. For Gson, an annotation
 * maps the JSON key onto the question list, and the class is also Parcelable. Writing and reading
 * walk the fields in one fixed order, and the nested list and MineResult are rebuilt through their
 * own CREATOR objects.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Vote implements Parcelable {
    private String id;
    private String destId;
    private String subject;
    private String description;
    private int answerCount;
    private int resultCount;
    private int status;
    private int isanon;
    private int voted;
    /**
     * Gson uses this key, not the field name, when reading or writing the list.
     */
    @SerializedName("satisfactionDetailList")
    private List<VoteDetail> voteDetailList;

    private MineResult mineResult;

    /**
     * Wraps a list of VoteDetail entries; it parcels only that list, relying on VoteDetail.CREATOR
     * to rebuild each element.
     */
    public static class MineResult implements Parcelable {
        private List<VoteDetail> resultDetailList;

        /**
         * createTypedArrayList returns null when a null list was written, so a missing list
         * survives the round trip as null rather than as an empty list.
         */
        protected MineResult(Parcel in) {
            resultDetailList = in.createTypedArrayList(VoteDetail.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(resultDetailList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public List<VoteDetail> getResultDetailList() {
            return resultDetailList;
        }

        public void setResultDetailList(List<VoteDetail> resultDetailList) {
            this.resultDetailList = resultDetailList;
        }

        public static final Creator<MineResult> CREATOR = new Creator<MineResult>() {
            @Override
            public MineResult createFromParcel(Parcel in) {
                return new MineResult(in);
            }

            @Override
            public MineResult[] newArray(int size) {
                return new MineResult[size];
            }
        };
    }


    /**
     * Reads in exactly the order writeToParcel writes: four strings, five ints, the detail list,
     * then MineResult. Adding a field means placing it at the same position in both methods, or
     * every later value shifts.
     */
    protected Vote(Parcel in) {
        id = in.readString();
        destId = in.readString();
        subject = in.readString();
        description = in.readString();
        answerCount = in.readInt();
        resultCount = in.readInt();
        status = in.readInt();
        isanon = in.readInt();
        voted = in.readInt();
        voteDetailList = in.createTypedArrayList(VoteDetail.CREATOR);
        // MineResult's class loader is passed so the platform can find its CREATOR; a null that
        // was written comes back as null.
        mineResult = in.readParcelable(MineResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(destId);
        dest.writeString(subject);
        dest.writeString(description);
        dest.writeInt(answerCount);
        dest.writeInt(resultCount);
        dest.writeInt(status);
        dest.writeInt(isanon);
        dest.writeInt(voted);
        dest.writeTypedList(voteDetailList);
        // writeParcelable records MineResult's class name before its data, which is how
        // readParcelable knows which CREATOR to use.
        dest.writeParcelable(mineResult, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform calls createFromParcel to rebuild a Vote and newArray to size arrays of them.
     */
    public static final Creator<Vote> CREATOR = new Creator<Vote>() {
        @Override
        public Vote createFromParcel(Parcel in) {
            return new Vote(in);
        }

        @Override
        public Vote[] newArray(int size) {
            return new Vote[size];
        }
    };

    public int getAnswerCount() {
        return answerCount;
    }

    public String getDescription() {
        return description;
    }

    public String getDestId() {
        return destId;
    }

    public String getId() {
        return id;
    }

    public int getIsanon() {
        return isanon;
    }

    public MineResult getMineResult() {
        return mineResult;
    }

    public int getResultCount() {
        return resultCount;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public List<VoteDetail> getVoteDetailList() {
        return voteDetailList;
    }

    public int getVoted() {
        return voted;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsanon(int isanon) {
        this.isanon = isanon;
    }

    public void setMineResult(MineResult mineResult) {
        this.mineResult = mineResult;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setVoteDetailList(List<VoteDetail> voteDetailList) {
        this.voteDetailList = voteDetailList;
    }

    public void setVoted(int voted) {
        this.voted = voted;
    }
}
