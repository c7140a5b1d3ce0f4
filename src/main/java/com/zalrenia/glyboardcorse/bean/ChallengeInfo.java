/*
 * Holds challenge rows as plain string properties with getters and setters and no logic. Nothing
 * is parsed or checked here, so a property the server left out stays null, and number-like values
 * such as score, ranking and count stay text for the caller to convert.
 */
package com.zalrenia.glyboardcorse.bean;

/**
 * Rows of the challenge list and of a challenge's ranking; every value is the server's text.
 */
public class ChallengeInfo {

	/**
	 * MyRanking mixes challenge-level values (type, end time, surplus time, champion nickname)
	 * with one participant's values (nickname, portrait, ranking, score), so one instance can
	 * serve as a list row or as a ranking row. userNameArr is held as a single string and is not
	 * split.
	 */
	public static class MyRanking {

		private String id;
		private String challengeType;
		private String count;
		private String endTime;
		private String surplusTime;
		private String championNickName;
		private String userNameArr;
		private String nickName;
		private String ranking;
		private String portraitUrl;
		private String score;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getChallengeType() {
			return challengeType;
		}

		public void setChallengeType(String challengeType) {
			this.challengeType = challengeType;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getSurplusTime() {
			return surplusTime;
		}

		public void setSurplusTime(String surplusTime) {
			this.surplusTime = surplusTime;
		}

		public String getChampionNickName() {
			return championNickName;
		}

		public void setChampionNickName(String championNickName) {
			this.championNickName = championNickName;
		}

		public String getUserNameArr() {
			return userNameArr;
		}

		public void setUserNameArr(String userNameArr) {
			this.userNameArr = userNameArr;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getRanking() {
			return ranking;
		}

		public void setRanking(String ranking) {
			this.ranking = ranking;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}

		public void setPortraitUrl(String portraitUrl) {
			this.portraitUrl = portraitUrl;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

	}

}
