/*
 * Bucket is the row type for the bucket table. FACTORY wires an anonymous Creator that funnels all
 * 21 column values into the BucketValue builder, and MAPPER reuses that factory to turn cursor
 * rows into Bucket objects. One NO_OP adapter instance serves all three DateTime columns. On top
 * of the stored columns it derives views: type checks, the comma-separated member ids as a list or
 * as Employee objects resolved through HelpfulApplication, not-seen message counts, and a display
 * title chosen by type and resolved member count. JSON parsing is handed to BucketImpl.Adapter
 * through createLoader.
 */
package com.lorrera.app.bucket;

import android.support.annotation.NonNull;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.models.Employee;
import com.lorrera.app.utils.ContactUtils;
import com.lorrera.app.utils.StringUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.sqldelight.RowMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public abstract class Bucket implements BucketModel {

    /**
     * A single adapter instance, passed to the factory for the most recent activity, oldest
     * unwatched and create date columns alike, so all three share one DateTime-to-Long conversion.
     */
    private static final DateTimeAdapter NO_OP = new DateTimeAdapter();

    /**
     * Creator is used raw here, so create is declared to return BucketModel; it only forwards to
     * createBucket, which returns the concrete Bucket.
     */
    static final Factory<Bucket> FACTORY = new Factory<>(new Creator() {
        @Override
        public BucketModel create(@NonNull String id, @NonNull String type, @NonNull DateTime mostRecentActivityDate, @NonNull String memberIds, @NonNull String ownerContactId, @NonNull String name, boolean muted, long memberCount, @NonNull String seenMessageIds, @NonNull String notSeenMessageIds, @NonNull String msgOwnerId, @NonNull String msgKeywords, @NonNull String msgThumbnail, boolean msgSeen, @NonNull String msgId, @NonNull String oldestUnwatchedId, @NonNull DateTime oldestUnwatchedDate, @NonNull String oldestUnwatchedUrl, @NonNull String oldestUnwatchedMimetype, @NonNull String msgTranscription, @NonNull DateTime createDate) {
            return createBucket(id, type, mostRecentActivityDate, memberIds, ownerContactId, name, muted, memberCount, seenMessageIds, notSeenMessageIds, msgOwnerId, msgKeywords, msgThumbnail, msgSeen, msgId, oldestUnwatchedId, oldestUnwatchedDate, oldestUnwatchedUrl, oldestUnwatchedMimetype, msgTranscription, createDate);
        }

        // Passes each argument to the builder setter of the same name and returns the built value;
        // a new column needs a parameter here, a setter in BucketBuilder and a call in this chain.
        public Bucket createBucket(@NonNull String id, @NonNull String type, @NonNull DateTime mostRecentActivityDate, @NonNull String memberIds, @NonNull String ownerContactId, @NonNull String name, boolean muted, long memberCount, @NonNull String seenMessageIds, @NonNull String notSeenMessageIds, @NonNull String msgOwnerId, @NonNull String msgKeywords, @NonNull String msgThumbnail, boolean msgSeen, @NonNull String msgId, @NonNull String oldestUnwatchedId, @NonNull DateTime oldestUnwatchedDate, @NonNull String oldestUnwatchedUrl, @NonNull String oldestUnwatchedMimetype, @NonNull String msgTranscription, @NonNull DateTime createDate) {
            return Bucket.builder()
                    .setId(id)
                    .setType(type)
                    .setMostRecentActivityDate(mostRecentActivityDate)
                    .setMemberIds(memberIds)
                    .setOwnerContactId(ownerContactId)
                    .setName(name)
                    .setMuted(muted)
                    .setMemberCount(memberCount)
                    .setSeenMessageIds(seenMessageIds)
                    .setNotSeenMessageIds(notSeenMessageIds)
                    .setMsgOwnerId(msgOwnerId)
                    .setMsgKeywords(msgKeywords)
                    .setMsgTranscription(msgTranscription)
                    .setMsgThumbnail(msgThumbnail)
                    .setMsgSeen(msgSeen)
                    .setMsgId(msgId)
                    .setOldestUnwatchedId(oldestUnwatchedId)
                    .setOldestUnwatchedDate(oldestUnwatchedDate)
                    .setOldestUnwatchedUrl(oldestUnwatchedUrl)
                    .setOldestUnwatchedMimetype(oldestUnwatchedMimetype)
                    .setCreateDate(createDate)
                    .build();
        }
    }, NO_OP, NO_OP, NO_OP);

    /**
     * Row mapper over FACTORY: rows read by position from SELECT * come back as Bucket objects
     * through createBucket.
     */
    static final RowMapper<Bucket> MAPPER = FACTORY.rowMapper();

    public boolean isOneOnOne() {
        // Exact, case-sensitive match on the type column; create(id) always produces this type.
        return "one-on-one".equals(getType());
    }

    public boolean isGroup() {
        return "group".equals(getType());
    }

    public
    @NonNull
    List<String> getMemberIdList() {
        // Splits member_ids on commas without trimming or deduplicating; String.split drops
        // trailing empty pieces, so "a,b," gives [a, b], while an empty string gives a one-element
        // list holding "". The returned list is fixed-size.
        return Arrays.asList(getMemberIds().split(","));
    }

    public
    @NonNull
    List<Employee> getMembers() {
        // The HashSet removes duplicate ids, so "a,b,a" yields at most two employees, and it also
        // discards the order of member_ids; the result follows the set's iteration order.
        Set<String> memberIds = new HashSet<>(Arrays.asList(getMemberIds().split(",")));
        ArrayList<Employee> ret = new ArrayList<>(memberIds.size());
        for (String memberId : memberIds) {
            // Ids that HelpfulApplication cannot resolve come back null and are skipped, so the
            // result can be shorter than member_count or even empty.
            Employee member = HelpfulApplication.getEmployee(memberId);
            if (member != null) {
                ret.add(member);
            }
        }
        return ret;
    }

    /**
     * Setter interface implemented by the BucketValue builder that builder() returns; each setter
     * returns the builder so calls chain, and build() yields the Bucket.
     */
    public interface BucketBuilder {
        BucketBuilder setId(String id);

        BucketBuilder setType(String type);

        BucketBuilder setMostRecentActivityDate(DateTime mostRecentActivityDate);

        BucketBuilder setMemberIds(String memberIds);

        BucketBuilder setOwnerContactId(String ownerContactId);

        BucketBuilder setName(String name);

        BucketBuilder setMuted(boolean muted);

        BucketBuilder setMemberCount(long memberCount);

        BucketBuilder setSeenMessageIds(String seenMessageIds);

        BucketBuilder setNotSeenMessageIds(String notSeenMessageIds);

        BucketBuilder setMsgOwnerId(String msgOwnerId);

        BucketBuilder setMsgKeywords(String msgKeywords);

        BucketBuilder setMsgThumbnail(String msgThumbnail);

        BucketBuilder setMsgSeen(boolean msgSeen);

        BucketBuilder setMsgId(String msgId);

        BucketBuilder setOldestUnwatchedId(String oldestUnwatchedId);

        BucketBuilder setOldestUnwatchedDate(DateTime oldestUnwatchedDate);

        BucketBuilder setOldestUnwatchedUrl(String oldestUnwatchedUrl);

        BucketBuilder setOldestUnwatchedMimetype(String oldestUnwatchedMimetype);

        BucketBuilder setMsgTranscription(String msgTranscription);

        BucketBuilder setCreateDate(DateTime createDate);

        Bucket build();
    }

    public int getNotSeenMessageCount() {
        // Counts the entries of not_seen_message_ids split on commas by StringUtils.splitNonEmpty;
        // the result equals the size of getNotSeenMessageIdCollection.
        return StringUtils.splitNonEmpty(getNotSeenMessageIds(), ",").size();
    }

    public boolean hasNotSeenMessages() {
        return ((getNotSeenMessageCount() > 0));
    }

    public
    @NonNull
    String getDisplayName() {
        // Returns the stored name column as is; unlike getDisplayTitle, it does not look at
        // members.
        return getName();
    }

    @NonNull
    public static Bucket create(String id) {
        // Builds a one-on-one bucket whose member_ids is the id itself, with member_count 1,
        // activity date now, muted and msg_seen false, every other text column empty, and
        // BucketTable.EPOCH for the oldest unwatched and create dates. It goes through the
        // creator, so it matches what MAPPER would produce for the same values.
        return FACTORY.creator.create(id, "one-on-one", DateTime.now(), id, "", "", false, 1L, "", "", "", "", "", false, "", "", BucketTable.EPOCH, "", "", "", BucketTable.EPOCH);
    }


    /**
     * Abstract; each concrete Bucket supplies the builder returned here.
     */
    public abstract BucketBuilder builderFrom();

    public boolean hasNoMsgId() {
        // True when getMsgId() passes StringUtils.isNullOrBlank; create(id) leaves msg_id empty,
        // so buckets made that way start out true here.
        return StringUtils.isNullOrBlank(getMsgId());
    }

    public
    @NonNull
    Collection<String> getNotSeenMessageIdCollection() {
        return StringUtils.splitNonEmpty(getNotSeenMessageIds(), ",");
    }

    public
    @NonNull
    String getDisplayTitle() {
        // Members are resolved once and the list is reused by every branch below.
        List<Employee> members = this.getMembers();
        if (this.isOneOnOne()) {
            // A one-on-one bucket with zero or several resolved members falls through to the empty
            // string.
            if (members.size() == 1) {
                String memberName = ContactUtils.getDisplayName(members.get(0));
                return memberName;
            }
        } else if (this.isGroup()) {
            // Group titles by resolved member count: 0 gives "Group", 1 gives that member's
            // display name, 2 or more goes to StringUtils.summarizeEmployees.
            if (members.isEmpty()) {
                return "Group";
            } else if (members.size() == 1) {
                String memberName = ContactUtils.getDisplayName(members.get(0));
                return memberName;
            } else if (members.size() > 1) {
                return StringUtils.summarizeEmployees(members);
            }
        }
        // Reached by any type other than one-on-one and group, and by one-on-one buckets without
        // exactly one resolved member.
        return "";
    }

    public boolean isOneOnOneWithMembers() {
        // The && chain short-circuits left to right, so the member lookups in getMembers run only
        // when msg_id is blank and the type is one-on-one.
        return hasNoMsgId() && isOneOnOne() && getMembers().size() > 0;
    }

    /**
     * this is actually the builder for {@link BucketValue}
     */
    public static BucketBuilder builder() {
        return new BucketValue.BucketValueBuilder();
    }

    public static JsonAdapter<Bucket> createLoader(Moshi source) {
        // The adapter is built by BucketImpl.Adapter from the given Moshi instance; Bucket only
        // exposes it.
        return new BucketImpl.Adapter(source);
    }
}
