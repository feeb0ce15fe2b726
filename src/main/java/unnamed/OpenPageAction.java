/*
 * Action bound to a sender stage: it answers that sender's request positively and closes the chat
 * tab current before the answer. It also clears the friend list cache when one exists, then shows
 * a notice ending with the sender's name.
 */
package unnamed;

import main.GameHelper;

final class OpenPageAction implements Action {

    private final Stage sender;

    OpenPageAction(Stage sender) {
        this.sender = sender;
    }

    public final void execute() {
        // The chat is taken before it is removed.
        ChatTab currentChat = ChatScreen.getInstance().getChat(ChatScreen.getInstance().currentIndex);
        if (FriendListScreen.friendsCache != null) {
            FriendListScreen.getInstance();
            FriendListScreen.clearCache();
        }
        PacketSender.getInstance().answerRequest(this.sender.id, true);
        ChatScreen.getInstance().removeChat(currentChat);
        GameHelper.showMessage(Strings.noticePrefix + Strings.noticeInfix + this.sender.name + ".");
    }
}
