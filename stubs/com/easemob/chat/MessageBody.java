// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob.chat;

public abstract class MessageBody {
}
