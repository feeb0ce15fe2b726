/*
 * Keeps the game's user-facing text in static, non-final fields, so any class in the package can
 * read or reassign a label without an instance, and the two public unit fields can also be reached
 * from outside the package. Single strings are whole messages, labels, or fragments for joining
 * with numbers or names, which is why many carry a leading or trailing space, a colon or a
 * newline. Each array is an ordered label set in which an entry's position identifies it.
 */
package unnamed;

/**
 * UI strings shown by the game (Vietnamese).
 *
 * <p>{@link #keypadLetters} maps each keypad digit to the characters it
 * cycles through.
 */
public final class Strings {

	/**
	 * Indexed by digit: entry d starts with d itself and then lists the letters after it, so digit
	 * 7 gives the five characters of "7pqrs" and digits 0 and 1 give only themselves; the two
	 * entries after 9, at indices 10 and 11, also hold just "0".
	 */
	static String[] keypadLetters = new String[] { "0", "1", "2abc", "3def",
			"4ghi", "5jkl", "6mno", "7pqrs", "8tuv", "9wxyz", "0", "0" };
	static String roomMenuLabel = "Menu";
	/**
	 * The \n makes this a two-line message; noFertilizerAllHealthy, noFeedingAll and other texts
	 * below break their lines the same way.
	 */
	static String dayMessage = "Một ngày đẹp trời\nCó ai muốn đi chơi ko!";
	static String homeQuestion = "Đến trang chủ?";
	/**
	 * Ends with a space so a value joined after it stays a separate word.
	 */
	static String updatePrefix = "cập nhập ";
	static String weedingInProgress = "Đang diệt sau cỏ";
	static String herbicideEmpty = "Hết thuốc diệt cỏ rổi";
	static String insecticideEmpty = "Hết thuốc trừ sâu";
	static String weedsAndPestsKilled = "Đã diệt cỏ và sâu";
	static String noWeedsOrPests = "Không có cỏ và sâu";
	static String noFertilizer = "Không có phân";
	static String fertilizing = "Đang bón phân";
	static String fertilizerEmpty = "Hết phân bón";
	static String fertilized = "Đã bón phân";
	static String noFertilizerAllHealthy = "Không bón phân\nTất cả đều khỏe";
	static String warningLabel = "Cảnh báo:";
	static String againSuffix = "lại ";
	static String enterMaxAngle = "Nhập góc quay Max:";
	static String quantityLabel = "Số lượng:";
	static String tending = "Đang chăm sóc";
	/**
	 * Ends in a newline, so any text joined after it starts on the next line.
	 */
	static String notHungry = "Không đói\n";
	static String full = "No bụng";
	static String foodEmpty = "Hết thức ăn";
	static String notSupported = "Chưa hỗ trợ";
	/**
	 * Ends with " (" and has no closing parenthesis, so it only reads as the start of a longer
	 * message built around appended text; injectingMedicine has the same shape.
	 */
	static String healingSick = "Đang chữa bệnh (";
	static String diarrheaOut = "Hết tiêu chảy";
	static String antidiarrheaEmpty = "Hết thuốc tiêu chảy";
	static String fluOut = "Hết cúm";
	static String fluMedicineEmpty = "Hết thuốc cúm";
	static String injectingMedicine = "Đang bơm thuốc (";
	static String tonicEmpty = "Hêt thuốc bổ";
	static String medicineInjected = "Đã bơm thuốc";
	static String tendingDone = "Đã chăm sóc xong.";
	static String nothingToDo = "Không có việc để làm.";
	static String harvesting = "Đang thu hoạch";
	static String nothingAtAll = "Không có gì cả";
	static String watering = "Đang tưới";
	static String wateredAlready = "Đã tưới nước";
	static String setContent = "Đặt nội dung";
	static String on = "Bật";
	static String off = "Tắt";
	static String guide = "Hướng dẫn";
	static String autoChatName = "AutoChat";
	static String autoChatDescription = "Các lời chat được đặt trên các dòng khác nhau.";
	static String autoChatMenuTitle = "AutoChat Menu";
	static String autoKissName = "AuTo Kiss";
	static String autoKissOn = "Đã bật Auto Kiss";
	static String autoKissOff = "Đã tắt Auto Kiss";
	/**
	 * Begins with a space and ends with a newline, so it follows a name on the same line and
	 * pushes any further text to the next line.
	 */
	static String errorSuffix = " lỗi\n";
	static String autoChatTitle = "AutoChat";
	static String okLabel = "OK";
	static String cancelLabel = "Hủy";
	static String autoChatHelp = "Hướng dẫn: Mỗi lời nhắn để ở mỗi dòng.";
	static String autoChatStarted = "Đã khởi động autochat";
	static String autoChatStopped = "Đã dừng autochat";
	static String stockEmpty = "Kho đã hết giống.";
	static String sowing = "Đang gieo hạt ...";
	static String seedsOutBuyMore = "Hết giống rồi!\nMua thêm đi!";
	static String sowingDone = "Đã gieo hạt xong";
	static String noWork = "Không có việc để làm";
	static String healingDone = "Chữa xong";
	/**
	 * Holds the same text as nothingToInject, and noWork differs from nothingToDo only by the
	 * final period; each is its own field, so editing one leaves the others as they are.
	 */
	static String nothingToDo2 = "Không có gì để làm";
	static String injectionDone = "Bơm thuốc xong";
	static String nothingToInject = "Không có gì để làm";
	static String versionSuffix = "phiên bản.";
	static String selling = "Đang bán";
	static String stillYoung = "Còn non";
	static String bloodPumped = "Bơm máu đi đã";
	static String byeMessage = "Bye bye T.T";
	/**
	 * soldPrefix ends and conSuffix begins with a space, so joining them around a count such as 3
	 * yields "Đã bán 3 con".
	 */
	static String soldPrefix = "Đã bán ";
	static String conSuffix = " con";
	static String nothingToSell = "Không có gì để bán";
	static String pleaseText = "Hãy ";
	static String noFeedingAll = "Không cho ăn\nTất cả đều không đói";
	static String feedingDone = "Cho ăn xong";
	static String noteLabel = "Chú ý:";
	/**
	 * Same text as feedingDone, but a separate field.
	 */
	static String feedingDone2 = "Cho ăn xong";
	static String itemsRemainingNotNeeded = "Vật phẩm còn nhiều\nkhông cần mua";

	/**
	 * Nine entries; as with every array in this class, the index is the key, so inserting or
	 * reordering an entry shifts the label at each later position.
	 */
	static String[] mainMenuItems = new String[] { "Chăm sóc all", "Nông trại",
			"Vật nuôi", "Mua full vật phẩm", "Cửa hàng", "Rút nhanh 10k",
			"Đăng xuất", "Chuyển tài khoản", "Chăm sóc nhanh" };

	/**
	 * Index 1 holds the same text as shopLabel and mainMenuItems[4], but the three are independent
	 * copies.
	 */
	static String[] utilityMenuItems = new String[] { "Tiện ích", "Cửa hàng",
			"Thông tin", "Đăng xuất" };

	static String[] gameMenuItems = new String[] { "Xem giờ", "Auto Chat",
			"Auto Kiss", "Nhiệm vụ", "Thợ khóa", "Đấu giá ngược",
			"Lái buôn cá", "Lái buôn nông trại", "Sao chép", "Cho ăn xin",
			"Giải trí", "Sân bay", "Chọn khu" };

	static String[] shopItems = new String[] { "ATM", "Thức ăn 1",
			"Thức ăn 2", "Vé Số", "Quay số", "Pet shop", "Thợ kim hoàn",
			"Trao đổi đá" };

	/**
	 * Fourteen mixed entries, addressed by position: command labels, two input prompts, a dotted
	 * number string and two status messages.
	 */
	static String[] accountMenuItems = new String[] { "Đăng nhập", "Quay lại",
			"Hủy", "Lưu", "Xóa", "Sửa", "Thêm tài khoản", "Chuyển tài khoản",
			"Menu", "Nhập tài khoản", "Nhập mật khẩu", "2.3.0",
			"Đang chuyển tài khoản", "Thêm nhân vật thành công" };

	/**
	 * Eleven action labels, while iconFileNames has fourteen entries, so the two arrays do not
	 * line up one to one by index.
	 */
	static String[] farmActions = new String[] { "Tưới nước", "Diệt cỏ, sâu",
			"Bón phân", "Thu hoạch", "Gieo hạt", "Cho ăn", "Chữa bệnh",
			"Thuốc bổ", "Bán", "Chơi game", "Đua thú" };

	static String[] iconFileNames = new String[] { "sau_co.png", "phan.png",
			"cart.png", "tree.png", "thucan.png", "vac.png", "thuocbo.png",
			"money.png", "lon.png", "ga.png", "vit.png", "ca.png", "game.png",
			"pet.png" };

	/**
	 * The four per-animal labels come first and the sell-all label is last, at index 4.
	 */
	static String[] sellLabels = new String[] { "Bán lợn", "Bán gà",
			"Bán vịt", "Bán cá", "Bán hết" };

	static String[] confirmPrompts = new String[] { "Có", "Gieo hạt luôn?",
			"Vào cửa hàng?" };
	/**
	 * Six fragments for a repeated give action: a count prompt, an invalid-count message, progress
	 * text, a bare verb, and two pieces with edge spaces that surround a count, as in "Đã cho 5
	 * lần".
	 */
	static String[] repeatTexts = new String[] { "Số lần cho",
			"Số lần cho không đúng >.<", "Đang cho...", "cho", "Đã cho ",
			" lần" };

	/**
	 * Entry 1 repeats mainMenuItems[3] word for word.
	 */
	static String[] emptyItemMessages = new String[] {
			"Hết vật phẩm.", "Mua full vật phẩm", "Vào Cửa Hàng" };

	/**
	 * Entry 0 ends with a space and entry 1 begins with one, so a number fits between them; entry
	 * 2 is a bare colon separator.
	 */
	static String[] timeSuffixes = new String[] { "con song ", " ngay", ":" };

	// City, house, chat, shop and top-up screens
	static String menuLabel = "Menu", backLabel = "Quay lại",
			closeLabel = "Đóng", confirmLabel = "Đồng ý",
			actionLabel = "Hành động", selectLabel = "Chọn", chooseLabel = "Chọn",
			submitLabel = "Gửi", sendLabel = "Gửi", replyLabel = "Trả lời", viewLabel = "Xem",
			deleteLabel = "Xóa", yes = "Có", no = "Không", softKeyLabel = "Xong", listLabel = "Danh sách",
			homeLabel = "Nhà", enterLabel = "Vào", visitLabel = "Thăm", waitText = "Xin chờ...",
			loadingText = "Đang tải", alertTitle = "Thông báo", welcomeTitle = "Chào mừng",
			errorMessage = "Không vào được";

	// City menu, players
	static String inboxLabel = "Tin nhắn", friendsLabel = "Bạn bè", infoLabel = "Thông tin",
			settingsLabel = "Cài đặt", shopLabel = "Cửa hàng", shopTabTitle = "Cửa hàng",
			chatLabel = "Trò chuyện", detailsLabel = "Chi tiết", manageLabel = "Tùy chọn",
			helpPrompt = "Xem hướng dẫn?", travelPromptPrefix = "Đi đến chỗ ",
			travelPromptSuffix = "Bạn chắc chứ?";
	/**
	 * Two arrays in one declaration: three area headers and four quest categories.
	 */
	static String[] headerLabels = new String[] { "Khu 1", "Khu 2", "Khu 3" },
			categoryLabels = new String[] { "Nhiệm vụ chính", "Nhiệm vụ phụ", "Nhiệm vụ ngày",
			"Sự kiện" };
	static String questPrompt = "Xem nhiệm vụ?", craftLabel = "Chế tạo";

	/**
	 * Several of these end or begin with a space and are fragments for joining with names rather
	 * than whole messages: noticePrefix followed by noticeInfix gives "Bạn đã chấp nhận ", ready
	 * for what follows.
	 */
	static String challengeText = "thách đấu ", tradeLabel = "Trao đổi", giveText = "tặng",
			toText = "cho", requestText = "Đã gửi lời mời", chatTitle = "Lời mời",
			chatStartedPrefix = "Bắt đầu trò chuyện với ", serverChatTitle = "Máy chủ",
			noticePrefix = "Bạn đã ", noticeInfix = "chấp nhận ";

	// Items, inventory and wardrobe
	static String inventoryTab = "Hành trang", tradeTab = "Trao đổi",
			itemsTab = "Vật phẩm", sellLabel = "Bán", useLabel = "Dùng", coinsLabel = "Xu",
			titlePrefix = "Bạn có ", titleSuffix = " vàng", headTab = "Mũ", faceTab = "Mặt",
			topTab = "Áo", bottomTab = "Quần", wardrobeTab = "Tủ đồ", headLabel = "Mũ: ",
			faceLabel = "Mặt: ", topLabel = "Áo: ", bottomLabel = "Quần: ", priceLabel = "Giá: ", valueLabel = "Giá trị: ", ownerLabel = "Chủ sở hữu: ";

	// House: building, furniture and the house menu
	static String placeTile = "Đặt", warehouse = "Nhà kho", decorate = "Trang trí",
			visitNeighbor = "Thăm hàng xóm", renameHouse = "Đổi tên nhà", leaveHouse = "Rời nhà",
			houseNamePrompt = "Tên nhà", moveObject = "Di chuyển", rotateObject = "Xoay",
			removeItem = "Bỏ đi", furniture = "Đồ nội thất", flooring = "Lát sàn", arrange = "Sắp xếp",
			cannotPlaceHere = "Không đặt được ở đây", objectAlreadyHere = "Đã có đồ vật ở đây",
			invalidWallSpot = "Đồ treo tường phải đặt sát tường", noObjectHere = "Không có gì ở đây",
			noFriendsHere = "Không có bạn bè nào trong nhà", confirmRemove = "Bỏ đồ vật này đi?",
			confirmReset = "Đặt lại nhà như ban đầu?", resetHouseLabel = "Đặt lại nhà",
			housePasswordLabel = "Đặt mật khẩu";

	/**
	 * formHint and formMessage each name three inputs in one line (old, new, new again), the same
	 * three that the first three formErrors entries report as missing.
	 */
	static String formTitle = "Đổi mật khẩu", formHint = "Mật khẩu cũ, mới, nhập lại mới",
			formMessage = "Mật khẩu nhà cũ, mới, nhập lại mới";
	/**
	 * Five messages in this order: old password missing, new missing, retype missing, retype not
	 * matching, and new equal to old.
	 */
	static String[] formErrors = new String[] { "Chưa nhập mật khẩu cũ", "Chưa nhập mật khẩu mới",
			"Chưa nhập lại mật khẩu mới", "Mật khẩu nhập lại không khớp",
			"Mật khẩu mới phải khác mật khẩu cũ" };

	// Character creation
	static String createCharacterPrompt = "Tạo nhân vật này?", firstOption = "Có", secondOption = "Không";
	static String[] sideLabels = new String[] { "Nam", "Nữ" };
	static String outfitLabel = "Trang phục";

	// Fishing
	static String idleMenuLabel = "Thả câu", activeMenuLabel = "Tiếp tục", waitMenuLabel = "Dừng",
			sequenceStartText = "Cá cắn câu! Bấm phím nhanh!", sequenceFailText = "Cá sổng mất rồi!";

	// Top-up, exchange and account
	static String[] topUpTitles = new String[] { "Nạp tiền", "Đổi tiền", "Thông tin tài khoản" },
			exchangeOptions = new String[] { "Đổi vàng sang xu", "Đổi xu sang vàng" };
	/**
	 * accountPrefix ends with a colon and a space, so a value joined after it stays separated from
	 * the label.
	 */
	static String amountPrompt = "Nhập số lượng:", cardDialogTitle = "Nhập số seri và mã thẻ",
			openLinkPrompt = "Mở liên kết này?", accountTitle = "Tài khoản",
			accountPrefix = "Tài khoản: ", idLabel = "ID";
	/**
	 * The only public fields; each starts with a space so a number can precede it, as 250 followed
	 * by primaryUnit reads "250 xu".
	 */
	public static String primaryUnit = " xu", secondaryUnit = " vàng";
	// A shop item action holding linkMarker is a link; userMarker becomes the player name.
	static String linkMarker = "http", userMarker = "{user}";
	static String roomListLoading = "Đang tải danh sách phòng...";
	// One name per 'E' cell of /citiMap, in reading order
	static String[] cityNames = new String[] { "Hà Nội", "Hải Phòng", "Huế", "Đà Nẵng",
			"Nha Trang", "Đà Lạt", "Sài Gòn", "Cần Thơ" };

	// Home page, item panel, welcome, help, world map and tutorial
	static String buyLabel = "Mua", homeTitle = "Trang chủ", myHouseLabel = "Nhà của tôi",
			mapTitle = "Bản đồ", welcomeText = "Chào mừng bạn đến thành phố!",
			helpText = "Phím mũi tên: đi lại.\nPhím trái: menu.\nPhím phải: quay lại.";
	static String[] tutorialIntro = new String[] { "Chào bạn!", "Phím mũi tên để đi lại.",
			"Phím trái mở menu." };
	static String tutorialHint = "Hãy đến cửa hàng.", tutorialShop = "Chọn một món đồ để mua.",
			tutorialItems = "Chọn một vật phẩm để dùng.", tutorialEnding = "Chúc bạn chơi vui!";
	// Archives are opened as basePath() + name
	static String iconArchive = "/icons", cityImagePack = "/city", imageArchiveName = "/fish";

	/** Root of the resources in the jar, without a trailing '/'. */
	public static String basePath() {
		return "";
	}

	static {
		String[] farmEmptyTexts = new String[] {
				"Không có con vật nào trong farm.", " Giờ", " Ngày " };
		String[] npcMenuItems = new String[] { "Danh sách NPC", "Thêm NPC" };
	}
}
