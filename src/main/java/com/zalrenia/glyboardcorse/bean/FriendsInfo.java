/*
 * Groups three plain holders for people rows, each a set of string properties with getters and
 * setters and no logic. Unset properties stay null and nothing is validated or converted, so
 * callers parse values such as age or weekMileage themselves.
 */
package com.zalrenia.glyboardcorse.bean;

/**
 * Rows of the friend lists, the phone contacts and the user search; every value is the server's text.
 */
public class FriendsInfo {

	/**
	 * FriendsBean carries the fullest person record: id, nickname, phone, portrait path and
	 * friendStatus, plus the per-person extras weekMileage, carNumber and age, all as text exactly
	 * as received.
	 */
	public static class FriendsBean {

		private String id;
		private String nickName;
		private String phone;
		private String friendStatus;
		private String portraitUrl;
		private String weekMileage;
		private String carNumber;
		private String age;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getFriendStatus() {
			return friendStatus;
		}

		public void setFriendStatus(String friendStatus) {
			this.friendStatus = friendStatus;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}

		public void setPortraitUrl(String portraitUrl) {
			this.portraitUrl = portraitUrl;
		}

		public String getWeekMileage() {
			return weekMileage;
		}

		public void setWeekMileage(String weekMileage) {
			this.weekMileage = weekMileage;
		}

		public String getCarNumber() {
			return carNumber;
		}

		public void setCarNumber(String carNumber) {
			this.carNumber = carNumber;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

	}

	/**
	 * PhonesBean holds just a nickname and phone number pair, with no id, portrait or friend
	 * status.
	 */
	public static class PhonesBean {

		private String nickName;
		private String phone;

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

	}

	/**
	 * SearchBean carries email where FriendsBean carries phone, and it keeps id, nickname,
	 * portrait path and friendStatus. It has none of the mileage, car or age fields of
	 * FriendsBean.
	 */
	public static class SearchBean {

		private String id;
		private String email;
		private String nickName;
		private String portraitUrl;
		private String friendStatus;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}

		public void setPortraitUrl(String portraitUrl) {
			this.portraitUrl = portraitUrl;
		}

		public String getFriendStatus() {
			return friendStatus;
		}

		public void setFriendStatus(String friendStatus) {
			this.friendStatus = friendStatus;
		}

	}

}
