package com.norberen.jiayu.merchant.persistence;

/**
 * Holds only the conversation id. No other conversation state is kept here.
 */
public class ConversationModel {

    /**
     * The id of a conversation.
     */
    public int cid;

}
