/*
 * Pins the user-facing texts and numeric codes that DataPayCode and DataErrorMsg map from server
 * answers, without Android or the network.
 */
package com.brinora.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MessagesTest {

	@Test
	public void payCodesMatchTheLongestPrefixFirst() {
		String notimePoint = "정액제 사용시간이 아닙니다. 포인트가 차감됩니다 구매하시겠습니까?";
		// A suffix such as "|3" does not change the match, and the longer _notime_ forms must win
		// over plain _notime. Codes 11 and 12 share one prompt, while _notime alone gives 13 and a
		// shorter text.
		assertEquals(11, DataPayCode.GetCode("_notime_point|3"));
		assertEquals(notimePoint, DataPayCode.GetMessage("_notime_point|3"));
		assertEquals(12, DataPayCode.GetCode("_notime_free_point"));
		assertEquals(notimePoint, DataPayCode.GetMessage("_notime_free_point"));
		assertEquals(13, DataPayCode.GetCode("_notime"));
		assertEquals("정액제 사용시간이 아닙니다.", DataPayCode.GetMessage("_notime"));
		assertEquals(22, DataPayCode.GetCode("_noration"));
		assertEquals(1, DataPayCode.GetCode("_purchase"));
		assertEquals("이미 구매한 컨텐츠입니다.", DataPayCode.GetMessage("_purchase"));
		assertEquals(10, DataPayCode.GetCode("restrain"));
		assertEquals(23, DataPayCode.GetCode("_cpnnotime"));
		// Without the leading underscore nothing matches, which gives code 0 and the fallback
		// message.
		assertEquals(0, DataPayCode.GetCode("purchase"));
		assertEquals("다운 받지마 임마", DataPayCode.GetMessage("purchase"));
	}

	@Test
	public void loginAndDownloadResultMessages() {
		assertEquals("인증 성공", DataErrorMsg.getLoginResultMsg(1));
		assertEquals("아이디가 존재하지 않습니다.", DataErrorMsg.getLoginResultMsg(4));
		assertEquals("비밀번호가 틀립니다.", DataErrorMsg.getLoginResultMsg(5));
		// Code 0 gives a maintenance notice rather than a failure; -1 has its own failure text,
		// and 8 falls to the unknown-error text.
		assertEquals("서버 정검 중 입니다.", DataErrorMsg.getLoginResultMsg(0));
		assertEquals("로그인 실패", DataErrorMsg.getLoginResultMsg(-1));
		assertEquals("알수 없는 에러", DataErrorMsg.getLoginResultMsg(8));

		assertEquals("다운로드 가능", DataErrorMsg.getDownloadResultMsg(4));
		assertEquals("회원결제 정보 체크 에러", DataErrorMsg.getDownloadResultMsg(10));
		assertEquals("구매자료 기간 경과", DataErrorMsg.getDownloadResultMsg(11));
		assertEquals("본인의 자료가 아닙니다", DataErrorMsg.getDownloadResultMsg(14));
		assertEquals("알수 없는 에러", DataErrorMsg.getDownloadResultMsg(6));
		// Code 0's text lacks the space found in code 6's, and the last assertion keeps 0 from
		// sharing the text that 99 gets.
		assertEquals("알수없는 에러", DataErrorMsg.getDownloadResultMsg(0));
		assertNotEquals(DataErrorMsg.getDownloadResultMsg(0), DataErrorMsg.getDownloadResultMsg(99));
	}
}
