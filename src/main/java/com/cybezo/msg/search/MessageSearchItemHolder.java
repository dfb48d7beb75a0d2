/*
 * Binds one message-search result row. bind picks a per-kind binder from the runtime subclass of
 * MessageSearch.BaseMessage. Each binder sets the icon, fills title and descName from hint fields
 * that carry <matchedKeywords>…</matchedKeywords> tags, and falls back to most_recent_message text
 * when nothing matched. bind then hides the unread indicators and the mark-as-read button and
 * shows the modified time. setSwipeMenuClickListener wires the delete and mark-as-read buttons to
 * listeners that close the swipe menu with a Runnable, and that Runnable reports the click with a
 * localized label.
 */
package com.cybezo.msg.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.widget.view.DotView;
import com.cybezo.widget.view.SwipeMenuLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Implements DividerOperateInterface so a ListDividerItemDecoration can ask each row for its
 * divider drawable through getDivider.
 */
public class MessageSearchItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {

    /**
     * Parsed once for all rows and used to highlight the voice placeholder inside a "name: voice"
     * description.
     */
    private static final int highlightColor = Color.parseColor("#fff9b4");
    private ImageView icon;
    private TextView title;
    private TextView datetime;
    private TextView descName;
    private TextView descInfo;
    private View markAsReadButton;
    private View deleteButton;
    private DotView unreadCountView;
    private View unreadTip;
    /**
     * Joins a person's name to the text that follows, giving descriptions such as "Alice: looks
     * good".
     */
    private String separator = ": ";
    /**
     * Read once in the constructor from R.string.voice_with_bracket and used as the visible
     * content of voice messages.
     */
    private String voiceText;
    private Drawable dividerDrawable;
    /**
     * Package-private, like swipeMenuLayout, so the nested click and report classes can read it
     * through their holder reference.
     */
    Context context;
    SwipeMenuLayout swipeMenuLayout;
    /**
     * Search hits arrive wrapped in this tag pair, and hasMatchedKeywords looks for both tags.
     * Generated counts are wrapped in the same pair so they read as matches too.
     */
    private static final String MATCHED_KEYWORDS = "<matchedKeywords>";
    private static final String MATCHED_KEYWORDS_END = "</matchedKeywords>";

    /**
     * Every id looked up here must exist in the inflated layout, because the binders call these
     * views without null checks. The one exception is datetime, which bind checks for null.
     */
    public MessageSearchItemHolder(Context context, View view) {
        super(view);
        this.context = context;
        swipeMenuLayout = view.findViewById(R.id.swipe_menu_layout);
        icon = view.findViewById(R.id.icon);
        title = view.findViewById(R.id.title);
        datetime = view.findViewById(R.id.datetime);
        descName = view.findViewById(R.id.desc_name);
        descInfo = view.findViewById(R.id.desc_info);
        markAsReadButton = view.findViewById(R.id.btn_mark_as_read);
        deleteButton = view.findViewById(R.id.btn_delete);
        unreadCountView = view.findViewById(R.id.unread_count_text);
        unreadTip = view.findViewById(R.id.unread_tip);
        // Swipe is turned off for search rows, so the delete and mark-as-read buttons are not
        // revealed by a swipe gesture.
        swipeMenuLayout.setSwipeEnable(false);
        voiceText = context.getString(R.string.voice_with_bracket);
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.msg_item_divider_list);
    }

    /**
     * A null message returns at once and leaves the row's views as they were. Exactly one branch
     * below runs, the first whose instanceof test passes.
     */
    public void bind(MessageSearch.BaseMessage message) {
        if (message != null) {
            if (message instanceof MessageSearch.ReviewMessage) {
                bindReviewMessage((MessageSearch.ReviewMessage) message);
            } else if (message instanceof MessageSearch.ReviewProcessMessage) {
                bindReviewProcessMessage((MessageSearch.ReviewProcessMessage) message);
            } else if (message instanceof MessageSearch.ShareMessage) {
                bindShareMessage((MessageSearch.ShareMessage) message);
            } else if (message instanceof MessageSearch.CommentMessage) {
                bindCommentMessage((MessageSearch.CommentMessage) message);
            } else if (message instanceof MessageSearch.CollabMessage) {
                bindCollabMessage((MessageSearch.CollabMessage) message);
            } else if (message instanceof MessageSearch.CollectionMessage) {
                bindCollectionMessage((MessageSearch.CollectionMessage) message);
            } else if (message instanceof MessageSearch.BehaviorReviewMessage) {
                bindBehaviorReviewMessage((MessageSearch.BehaviorReviewMessage) message);
            } else {
                // An unrecognised message kind only gets the collaboration icon, and its title and
                // descName are not written here.
                icon.setImageResource(R.drawable.vector_message_collaboration);
            }
            // These three are hidden for every non-null message, whatever binder ran, so search
            // rows never show unread state or a mark-as-read action.
            unreadCountView.setVisibility(View.GONE);
            unreadTip.setVisibility(View.GONE);
            markAsReadButton.setVisibility(View.GONE);

            // findViewById returns null when the id is absent from the layout, so a layout without
            // a datetime view simply shows no time.
            if (datetime != null)
                datetime.setText(TimeUtils.formatTime(context.getResources(), message.getModified_at()));
        }
    }

    /**
     * The message is captured in new listener objects on each call, so this has to run on every
     * bind or a recycled row would report its previous message. A null listener is accepted and is
     * checked at click time.
     */
    public void setSwipeMenuClickListener(final MessageSearch.BaseMessage message, final OnSwipeMenuClickListener<MessageSearch.BaseMessage> listener) {
        deleteButton.setOnClickListener(new DeleteClickListener(this, listener, message));
        markAsReadButton.setOnClickListener(new MarkAsReadClickListener(this, listener, message));
    }

    /**
     * 审批
     */
    private void bindReviewMessage(MessageSearch.ReviewMessage message) {
        //审批的图标，审批名称，展示逻辑
        icon.setImageResource(R.drawable.vector_message_review);
        // The title comes from the first review-info entry when one exists with a non-empty name,
        // and otherwise from message.name.
        String reviewName = "";
        if (message.message_review_info != null && message.message_review_info.size() > 0) {
            MessageSearch.ReviewMessage.ReviewMessageInfo info = message.message_review_info.get(0);
            if (info != null)
                reviewName = info.review_info_name;
        }
        if (TextUtils.isEmpty(reviewName))
            reviewName = message.name;
        // Tagged text goes through setKeywordText, and untagged text is shown as it is.
        if (hasMatchedKeywords(reviewName)) {
            SpannableHelper.setKeywordText(title, reviewName);
        } else {
            title.setText(reviewName);
        }

        // Matched review comments take priority. More than one shows a tagged count, while exactly
        // one shows "user: content". A single comment with null content clears descName.
        if (message.message_review_comment != null && message.message_review_comment.size() > 0) {
            if (message.message_review_comment.size() > 1) {
                // Example: three matched comments give the reply-count string with 3 filled in,
                // wrapped in the keyword tags.
                descName.setText(String.format(MATCHED_KEYWORDS + "%s" + MATCHED_KEYWORDS_END, context.getString(R.string.msg_search_review_reply_count, message.message_review_comment.size())));
            } else {
                MessageSearch.ReviewMessage.ReviewMessageComment comment = message.message_review_comment.get(0);
                if (comment.review_comment_content != null) {
                    // A single comment becomes "user: content", and setMentionText receives the
                    // all_reviewer string and a grey colour along with it.
                    String desc = comment.review_comment_user_name + separator + comment.review_comment_content;
                    SpannableHelper.setMentionText(descName, desc, context.getString(R.string.all_reviewer), Color.parseColor("#ff9e9e9e"));
                } else {
                    descName.setText("");
                }

            }
        } else {

            // With no matched comments, the description is assembled from whichever people fields
            // carry keyword tags. The inviter comes first, then the matched reviewers.
            StringBuilder descBuilder = new StringBuilder();
            String inviterName = "";
            if (message.inviter != null) {
                inviterName = message.inviter.getName();
            }
            // The inviter line is added only when the inviter name itself contains the tags.
            // inviterName stays "" when there is no inviter, and "" never matches.
            if (hasMatchedKeywords(inviterName)) {
                descBuilder.append(context.getString(R.string.review_sender_with_colon, inviterName));
            }
            if (message.message_review_user != null && message.message_review_user.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (MessageSearch.ReviewMessage.ReviewMessageUser user : message.message_review_user) {
                    // Each matched reviewer name is followed by two spaces. The trim below drops
                    // the trailing pair, so two matches "A" and "B" end up as "A  B".
                    if (user.review_user_name != null && hasMatchedKeywords(user.review_user_name)) {
                        sb.append(user.review_user_name).append("  ");
                    }
                }
                if (!TextUtils.isEmpty(sb.toString().trim())) {
                    // The two-space prefix separates this part from an inviter line. When there is
                    // no inviter line, the trim at the end removes the prefix.
                    descBuilder.append("  ").append(context.getString(R.string.review_target_user_with_colon, sb.toString().trim()));
                }
            }
            // Related items are consulted only when neither the inviter nor any reviewer matched.
            if (TextUtils.isEmpty(descBuilder.toString().trim())) {
                if (message.message_review_item != null && message.message_review_item.size() > 0) {
                    // More than one item shows a tagged file count whether or not any item name
                    // matched. A single item is shown only when its own name is tagged.
                    if (message.message_review_item.size() > 1) {
                        descBuilder.append(String.format(MATCHED_KEYWORDS + "%s" + MATCHED_KEYWORDS_END, String.format(context.getString(R.string.related_files_with_counts), message.message_review_item.size())));
                    } else {
                        MessageSearch.ReviewMessage.ReviewMessageItem item = message.message_review_item.get(0);
                        if (item != null && hasMatchedKeywords(item.review_item_name)) {
                            descBuilder.append(item.review_item_name);
                        }
                    }
                }
            }
            // When no search field produced text, the most recent activity is described instead,
            // so most_recent_message must be non-null on this path.
            if (TextUtils.isEmpty(descBuilder.toString().trim())) {
                //如果没有匹配到关键字，那么显示最后一条消息
                Message.ReviewBundle messageReview = message.most_recent_message;
                if (messageReview.is_review_invitation) {
                    // The current user's contact id is compared with the inviter id to choose
                    // between "you started a review" and "<inviter> invited you".
                    if (message.inviter != null && SettingProvider.getContact(context).getId() == message.inviter.getId()) {
                        descName.setText(R.string.you_start_one_review);
                    } else {
                        descName.setText(context.getString(R.string.someone_invite_join_review, inviterName));
                    }
                } else if (messageReview.is_voice) {
                    // For a voice entry the row reads "reviewer: <voice text>", and only the voice
                    // part is highlighted.
                    SpannableHelper.setHighlightText(descName, voiceText, messageReview.reviewer_full_name + separator + voiceText, highlightColor);
                } else {
                    String desc = messageReview.reviewer_full_name + separator + messageReview.content;
                    SpannableHelper.setMentionText(descName, desc, context.getString(R.string.all_reviewer), Color.parseColor("#ff9e9e9e"));
                }
            } else {
                // The trimmed builder text is written plainly here. Any tags it holds are handled
                // by the pass that follows.
                descName.setText(descBuilder.toString().trim());
            }
        }

        // This runs on every path after descName is filled, so tags coming from a comment, a
        // reviewer list or a count are all passed to setKeywordText. It reads descName's current
        // text as a String.
        SpannableHelper.setKeywordText(descName, descName.getText().toString());

    }

    /**
     * A hint field that is non-empty is treated as a match. Only the first non-empty field in the
     * order sender, serial number, item names, description is shown in descName.
     */
    private void bindReviewProcessMessage(MessageSearch.ReviewProcessMessage message) {
        icon.setImageResource(R.drawable.vector_message_review);
        // info may be null, which skips straight to the most_recent_message fallbacks.
        // messageReview is then dereferenced without a check, so it must be present whenever the
        // title or description is not matched.
        MessageSearch.ReviewProcessMessage.Hint info = message.message_review;
        Message.ReviewProcessBundle messageReview = message.most_recent_message;
        boolean hasNameMatched = false;
        boolean hasInfoMatched = false;
        if (info != null) {
            if (!TextUtils.isEmpty(info.review_info_name)) {
                hasNameMatched = true;
                SpannableHelper.setKeywordText(title, info.review_info_name);
            }
            String infoName = "";
            if (!TextUtils.isEmpty(info.review_info_user_name_ik)) {
                hasInfoMatched = true;
                infoName = context.getString(R.string.review_sender_with_colon, info.review_info_user_name_ik);
            } else if (!TextUtils.isEmpty(info.review_info_serial_number_s)) {
                hasInfoMatched = true;
                infoName = context.getString(R.string.serial_number_with_colon, info.review_info_serial_number_s);
            } else if (!CollectionUtils.isEmpty(info.review_item_names)) {
                hasInfoMatched = true;
                int count = info.review_item_names.size();
                // Example: three matched item names show the tagged count for 3, while a single
                // name is shown as the name itself.
                infoName = count > 1 ? String.format(MATCHED_KEYWORDS + "%s" + MATCHED_KEYWORDS_END, context.getString(R.string.related_files_with_counts, count)) : info.review_item_names.get(0);
            } else if (!TextUtils.isEmpty(info.review_info_description)) {
                hasInfoMatched = true;
                infoName = context.getString(R.string.review_remark_with_colon, info.review_info_description);
            }
            if (hasInfoMatched) {
                SpannableHelper.setKeywordText(descName, infoName);
            }
        }
        // Without a matched name the title falls back to the plain review name of the latest
        // activity.
        if (!hasNameMatched) {
            title.setText(messageReview.review_name);
        }
        CharSequence desc = "";
        if (!hasInfoMatched) {
            // The latest activity's source code picks the wording. Codes other than 1 and 5 to 9
            // leave desc as "", which clears descName.
            if (messageReview.source == 1) {
                desc = context.getString(R.string.someone_invite_join_review, messageReview.reviewer_full_name);
            } else if (messageReview.source == 5) {
                if (messageReview.is_voice) {
                    desc = messageReview.reviewer_full_name + separator + voiceText;
                    // The voice placeholder is highlighted only while the message still has unread
                    // entries, and otherwise the plain string is shown.
                    if (message.getUnReadCount() > 0) {
                        desc = SpannableHelper.buildHighlightText(desc, voiceText, highlightColor);
                    }
                } else {
                    // The all_reviewer string is passed as the text to highlight, with a null
                    // colour.
                    desc = SpannableHelper.buildHighlightText(messageReview.reviewer_full_name + separator + messageReview.content, context.getString(R.string.all_reviewer), null);
                }
            } else if (messageReview.source == 6) {
                desc = messageReview.reviewer_full_name + separator + context.getString(R.string.review_passed);
            } else if (messageReview.source == 7) {
                desc = messageReview.reviewer_full_name + separator + context.getString(R.string.review_not_passed);
            } else if (messageReview.source == 8) {
                desc = context.getString(R.string.review_close_by_someone, messageReview.reviewer_full_name);
            } else if (messageReview.source == 9) {
                desc = context.getString(R.string.review_return_by_someone, messageReview.reviewer_full_name);
            }
            descName.setText(desc);
        }
    }

    /**
     * Comment rows use the item name as the title and matched comments as the description. The
     * method returns the message it was given.
     */
    private MessageSearch.BaseMessage bindCommentMessage(MessageSearch.CommentMessage message) {
        icon.setImageResource(R.drawable.vector_message_comment);
        if (hasMatchedKeywords(message.item_name)) {
            SpannableHelper.setKeywordText(title, message.item_name);
        } else {
            title.setText(message.item_name);
        }
        String desc = null;
        if (message.message_comments != null && message.message_comments.size() > 0) {
            // Several matched comments collapse into a tagged count, using the same pattern as
            // review replies.
            if (message.message_comments.size() > 1) {
                desc = String.format(MATCHED_KEYWORDS + "%s" + MATCHED_KEYWORDS_END, String.format(context.getString(R.string.relevant_comments_with_counts), message.message_comments.size()));
                descName.setText(desc);
            } else {
                MessageSearch.CommentMessage.CommentMessageReply messageReply = message.message_comments.get(0);
                String content = messageReply.message_comment_content;
                String userName = messageReply.user_full_name;
                String publicName = messageReply.message_comment_user_public_name;
                // The commenter's public name replaces the full name only when the public name
                // carries keyword tags.
                if (hasMatchedKeywords(publicName)) {
                    userName = publicName;
                }
                desc = userName + separator + content;
                SpannableHelper.setMentionText(descName, desc, context.getString(R.string.all_collaber), Color.parseColor("#ff9e9e9e"));
            }

        } else {
            // Without matched comments the latest comment is shown, so most_recent_message must be
            // non-null here.
            Message.CommentBundle messageComment = message.most_recent_message;
            if (messageComment.is_voice) {
                desc = messageComment.user_full_name + separator + voiceText;
                SpannableHelper.setHighlightText(descName, voiceText, desc, highlightColor);
            } else {
                desc = messageComment.user_full_name + separator + messageComment.content;
                // descName is set plainly first, and setMentionText then receives the same string
                // together with the all_collaber string and a grey colour.
                descName.setText(desc);
                SpannableHelper.setMentionText(descName, desc, context.getString(R.string.all_collaber), Color.parseColor("#ff9e9e9e"));
            }
        }
        // Every branch ends with this pass over descName's current text, as the review binder
        // does.
        SpannableHelper.setKeywordText(descName, descName.getText().toString());
        return message;
    }

    /**
     * The title is the shared item's name. The description states what the sender did with the
     * share, chosen by the latest event source and by whether the item is a file.
     */
    private MessageSearch.BaseMessage bindShareMessage(MessageSearch.ShareMessage message) {
        icon.setImageResource(R.drawable.vector_message_share);
        String shareLinkUserName = message.message_share_link_sender_name;
        String shareItemType = message.message_share_link_typed_item_id;
        String desc = null;
        if (hasMatchedKeywords(message.message_share_link_item_name)) {
            SpannableHelper.setKeywordText(title, message.message_share_link_item_name);
        } else {
            title.setText(message.message_share_link_item_name);
        }
        // The first and last branches below produce the same text. The share description is used
        // only when it carries tags and the sender name does not.
        String shareName = message.message_share_link_description;

        if (hasMatchedKeywords(shareLinkUserName)) {
            // shareItemType must be non-null. A typed item id starting with "file" picks the file
            // wording, and any other id picks the folder wording.
            if (shareItemType.startsWith("file")) {
                // Source 1 and any unlisted source give "shared with you", 2 gives "reopened the
                // share", and 4 gives "updated the share message".
                if (message.most_recent_message.source == 1) {
                    desc = context.getString(R.string.someone_share_file_to_you_1, shareLinkUserName);
                } else if (message.most_recent_message.source == 2) {
                    desc = context.getString(R.string.someone_reopen_the_share, shareLinkUserName);
                } else if (message.most_recent_message.source == 4) {
                    desc = context.getString(R.string.someone_update_the_msg_for_share, shareLinkUserName);
                } else {
                    desc = context.getString(R.string.someone_share_file_to_you_1, shareLinkUserName);
                }
            } else {
                if (message.most_recent_message.source == 1) {
                    desc = context.getString(R.string.someone_share_folder_to_you_1, shareLinkUserName);
                } else if (message.most_recent_message.source == 2) {
                    desc = context.getString(R.string.someone_reopen_the_share, shareLinkUserName);
                } else if (message.most_recent_message.source == 4) {
                    desc = context.getString(R.string.someone_update_the_msg_for_share, shareLinkUserName);
                } else {
                    desc = context.getString(R.string.someone_share_folder_to_you_1, shareLinkUserName);
                }
            }
        } else if (hasMatchedKeywords(shareName)) {
            // The sender name is shown together with the matched share description.
            desc = context.getString(R.string.message_someone_something, shareLinkUserName, shareName);
        } else {
            if (shareItemType.startsWith("file")) {
                if (message.most_recent_message.source == 1) {
                    desc = context.getString(R.string.someone_share_file_to_you_1, shareLinkUserName);
                } else if (message.most_recent_message.source == 2) {
                    desc = context.getString(R.string.someone_reopen_the_share, shareLinkUserName);
                } else if (message.most_recent_message.source == 4) {
                    desc = context.getString(R.string.someone_update_the_msg_for_share, shareLinkUserName);
                } else {
                    desc = context.getString(R.string.someone_share_file_to_you_1, shareLinkUserName);
                }
            } else {
                if (message.most_recent_message.source == 1) {
                    desc = context.getString(R.string.someone_share_folder_to_you_1, shareLinkUserName);
                } else if (message.most_recent_message.source == 2) {
                    desc = context.getString(R.string.someone_reopen_the_share, shareLinkUserName);
                } else if (message.most_recent_message.source == 4) {
                    desc = context.getString(R.string.someone_update_the_msg_for_share, shareLinkUserName);
                } else {
                    desc = context.getString(R.string.someone_share_folder_to_you_1, shareLinkUserName);
                }
            }
        }
        // desc is non-null here, because every branch above assigns it.
        SpannableHelper.setKeywordText(descName, desc);

        return message;
    }

    /**
     * The description defaults to wording for the collaboration type, then is replaced when the
     * group name or the invitation message is a search hit.
     */
    private MessageSearch.BaseMessage bindCollabMessage(MessageSearch.CollabMessage message) {
        icon.setImageResource(R.drawable.vector_message_collaboration);
        String collaboratorName = message.message_collab_sender_name;
        String groupName = message.message_collab_group_name;
        String desc = null;
        if (hasMatchedKeywords(message.message_collab_item_name)) {
            SpannableHelper.setKeywordText(title, message.message_collab_item_name);
        } else {
            title.setText(message.message_collab_item_name);
        }
        String collabType = "";
        if (message.most_recent_message != null) {
            // If reading collab_type throws, the stack trace is printed and collabType stays "",
            // which leads to the plain personal collaboration wording.
            try {
                collabType = message.most_recent_message.collab_type;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The literal sits on the left, so a null collab_type compares false instead of throwing.
        if ("group".equalsIgnoreCase(collabType)) {
            desc = context.getString(R.string.collab_title_info_group, collaboratorName, groupName);
        } else if ("department".equalsIgnoreCase(collabType)) {
            desc = context.getString(R.string.collab_title_info_department, collaboratorName, groupName);
        } else {
            desc = context.getString(R.string.collab_title_info, collaboratorName);
        }
        // A matched group name wins over a matched invitation message. For a type that is neither
        // group nor department, a matched group name keeps the default text and the invitation
        // message is not checked.
        if (hasMatchedKeywords(groupName)) {
            if ("group".equalsIgnoreCase(collabType)) {
                desc = context.getString(R.string.invited_group_name, groupName);
            } else if ("department".equalsIgnoreCase(collabType)) {
                desc = context.getString(R.string.invited_department_name, groupName);
            }
        } else if (hasMatchedKeywords(message.message_collab_invitation_message)) {
            desc = context.getString(R.string.message_someone_something, collaboratorName, message.message_collab_invitation_message);
        }
        SpannableHelper.setKeywordText(descName, desc);
        return message;
    }

    /**
     * message_process_collection and most_recent_message are both dereferenced without checks and
     * must be non-null. The title uses the hint name only when it is tagged.
     */
    private void bindCollectionMessage(MessageSearch.CollectionMessage message) {
        String process_user_name;
        icon.setImageResource(R.drawable.vector_message_collection);
        if (hasMatchedKeywords(message.message_process_collection.message_process_name_ik)) {
            SpannableHelper.setKeywordText(title, message.message_process_collection.message_process_name_ik);
        } else {
            title.setText(message.most_recent_message.process_name);
        }
        String desc = null;
        // The first non-empty hint among process user, serial number and description becomes the
        // description.
        if (!TextUtils.isEmpty(message.message_process_collection.message_process_user_name_ik)) {
            desc = context.getString(R.string.collection_process_name_with_colon, message.message_process_collection.message_process_user_name_ik);
        } else if (!TextUtils.isEmpty(message.message_process_collection.message_process_serial_number_s)) {
            desc = context.getString(R.string.serial_number_with_colon, message.message_process_collection.message_process_serial_number_s);
        } else if (!TextUtils.isEmpty(message.message_process_collection.message_process_description_ik)) {
            desc = context.getString(R.string.collection_desc_with_colon, message.message_process_collection.message_process_description_ik);
        } else {
            // Process-collection messages name the process user, and every other collection type
            // names the actor of the latest event.
            if (message.getMessageType() == MessageType.process_collection) {
                process_user_name = message.most_recent_message.process_user_name;
            } else {
                process_user_name = message.most_recent_message.actor_name;
            }
            // Sources 1, 2 and 3 map to invited, reopened and uploaded. Any other source leaves
            // desc null when it reaches setKeywordText.
            if (message.most_recent_message.source == 1) {
                desc = context.getString(R.string.invite_join_collection, process_user_name);
            } else if (message.most_recent_message.source == 2) {
                desc = context.getString(R.string.reopen_collection, process_user_name);
            } else if (message.most_recent_message.source == 3) {
                desc = context.getString(R.string.upload_file, process_user_name);
            }
        }
        SpannableHelper.setKeywordText(descName, desc);
    }

    /**
     * Follows the review-process binder, but with only two hint fields and wording per behaviour
     * type.
     */
    private void bindBehaviorReviewMessage(MessageSearch.BehaviorReviewMessage message) {
        icon.setImageResource(R.drawable.vector_message_approve);
        MessageSearch.BehaviorReviewMessage.Hint info = message.message_behavior_review;
        Message.BehaviorReviewBundle messageReview = message.most_recent_message;
        boolean hasNameMatched = false;
        boolean hasInfoMatched = false;
        if (info != null) {
            if (!TextUtils.isEmpty(info.review_info_name)) {
                hasNameMatched = true;
                SpannableHelper.setKeywordText(title, info.review_info_name);
            }
            String infoName = "";
            if (!TextUtils.isEmpty(info.review_info_user_name_ik)) {
                hasInfoMatched = true;
                infoName = context.getString(R.string.behavior_review_sender_with_colon, info.review_info_user_name_ik);
            } else if (!TextUtils.isEmpty(info.review_info_serial_number_s)) {
                hasInfoMatched = true;
                infoName = context.getString(R.string.serial_number_with_colon, info.review_info_serial_number_s);
            }
            if (hasInfoMatched) {
                SpannableHelper.setKeywordText(descName, infoName);
            }
        }
        if (!hasNameMatched) {
            title.setText(messageReview.review_name);
        }
        CharSequence desc = "";
        if (!hasInfoMatched) {
            if (messageReview.source == 1) {
                // behavior_type 1 to 4 selects move, copy, share or download invitation wording.
                // Any other value leaves desc as "".
                switch (messageReview.behavior_type) {
                    case 1:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_move, messageReview.reviewer_full_name);
                        break;
                    case 2:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_copy, messageReview.reviewer_full_name);
                        break;
                    case 3:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_share, messageReview.reviewer_full_name);
                        break;
                    case 4:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_download, messageReview.reviewer_full_name);
                        break;
                }
            } else if (messageReview.source == 5) {
                if (messageReview.is_voice) {
                    desc = messageReview.reviewer_full_name + separator + voiceText;
                    if (message.getUnReadCount() > 0) {
                        desc = SpannableHelper.buildHighlightText(desc, voiceText, highlightColor);
                    }
                } else {
                    desc = SpannableHelper.buildHighlightText(messageReview.reviewer_full_name + separator + messageReview.content, context.getString(R.string.all_approver), null);
                }
            } else if (messageReview.source == 6) {
                // Sources 6 and 7 show a fixed passed or not-passed text without the reviewer's
                // name.
                desc = context.getString(R.string.behavior_review_passed);
            } else if (messageReview.source == 7) {
                desc = context.getString(R.string.behavior_review_not_passed);
            } else if (messageReview.source == 8) {
                desc = context.getString(R.string.behavior_review_close_by_someone, messageReview.reviewer_full_name);
            }
            descName.setText(desc);
        }
    }

    /**
     * Null returns false. Both tags only have to appear somewhere in the string, and their order
     * is not checked.
     */
    private boolean hasMatchedKeywords(String content) {
        return content != null && content.contains(MATCHED_KEYWORDS) && content.contains(MATCHED_KEYWORDS_END);
    }

    @Override
    public Drawable getDivider(int position) {
        // The same drawable, loaded in the constructor, is returned for every position.
        return dividerDrawable;
    }

    /**
     * Holds the row, the listener and the message captured by setSwipeMenuClickListener. The click
     * is reported only from the Runnable handed to closeMenu.
     */
    static class DeleteClickListener implements View.OnClickListener {
        final MessageSearchItemHolder holder;
        final OnSwipeMenuClickListener listener;
        final MessageSearch.BaseMessage message;

        DeleteClickListener(MessageSearchItemHolder holder, OnSwipeMenuClickListener listener, MessageSearch.BaseMessage message) {
            this.holder = holder;
            this.listener = listener;
            this.message = message;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            // The click goes to the VdsAgent instrumentation before anything else happens.
            VdsAgent.onClick(this, v);
            // With a null listener the click does nothing further and the menu is not closed.
            if (this.listener != null) {
                this.holder.swipeMenuLayout.closeMenu(new ReportDeleteClick(this, v));
            }
        }
    }

    static class ReportDeleteClick implements Runnable {
        final DeleteClickListener clickListener;
        final View view;

        ReportDeleteClick(DeleteClickListener clickListener, View view) {
            this.clickListener = clickListener;
            this.view = view;
        }

        @Override
        public void run() {
            // The menu-click callback receives the tapped view, the localized "delete" label, the
            // captured message and a position argument of 0.
            this.clickListener.listener.onMenuClick(this.view, this.clickListener.holder.context.getString(R.string.delete), this.clickListener.message, 0);
        }
    }

    /**
     * Mirrors DeleteClickListener for the mark-as-read button. Because bind hides that button,
     * this path runs only if something makes it visible again.
     */
    static class MarkAsReadClickListener implements View.OnClickListener {
        final MessageSearchItemHolder holder;
        final OnSwipeMenuClickListener listener;
        final MessageSearch.BaseMessage message;

        MarkAsReadClickListener(MessageSearchItemHolder holder, OnSwipeMenuClickListener listener, MessageSearch.BaseMessage message) {
            this.holder = holder;
            this.listener = listener;
            this.message = message;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (this.listener != null) {
                this.holder.swipeMenuLayout.closeMenu(new ReportMarkAsReadClick(this, v));
            }
        }
    }

    static class ReportMarkAsReadClick implements Runnable {
        final MarkAsReadClickListener clickListener;
        final View view;

        ReportMarkAsReadClick(MarkAsReadClickListener clickListener, View view) {
            this.clickListener = clickListener;
            this.view = view;
        }

        @Override
        public void run() {
            // Reports the localized "mark as read" label and 0, in the same shape as the delete
            // report.
            this.clickListener.listener.onMenuClick(this.view, this.clickListener.holder.context.getString(R.string.mark_as_read), this.clickListener.message, 0);
        }
    }
}
