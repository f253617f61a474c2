/*
 * Converts between display labels and integer codes for two fixed sets: vehicle types (codes 1–8)
 * and regions (codes 0–11). It also joins a list of region codes into one label string. Forward
 * lookups use exact equals, so a label must match character for character.
 */
package com.talmetra.app.utils;

import java.text.MessageFormat;
import java.util.List;

public class CodeBook {

	/**
	 * Any unmatched label gives 0, which getCarTypeByCode turns into "无". A null argument throws
	 * NullPointerException.
	 */
	public static int getCarTypeCode(String carTypeStr) {
		if(carTypeStr.equals("其他")) {
			return 1;
		}else if (carTypeStr.equals("SUV")) {
			return 2;
		}else if (carTypeStr.equals("五座加长")) {
			return 3;
		}else if (carTypeStr.equals("七座加长")) {
			return 4;
		}else if (carTypeStr.equals("九座加长")) {
			return 5;
		}else if (carTypeStr.equals("五座轿车")) {
			return 6;
		}else if (carTypeStr.equals("七座")) {
			return 7;
		}else if (carTypeStr.equals("九座")) {
			return 8;
		}else {
			return 0;
		}
	}
	/**
	 * The parameter holds a region label. An unknown label also returns 0, the first region's
	 * code, so a round trip through getAreaByCode yields "欧洲全部" rather than "无".
	 */
	public static int getAreaCode(String carTypeStr) {
		if(carTypeStr.equals("欧洲全部")) {
			return 0;
		}else if (carTypeStr.equals("北德")) {
			return 1;
		}else if (carTypeStr.equals("德瑞奥")) {
			return 2;
		}else if (carTypeStr.equals("德瑞法")) {
			return 3;
		}else if (carTypeStr.equals("法国")) {
			return 4;
		}else if (carTypeStr.equals("荷比卢")) {
			return 5;
		}else if (carTypeStr.equals("东欧")) {
			return 6;
		}else if (carTypeStr.equals("意大利")) {
			return 7;
		}else if (carTypeStr.equals("南德")) {
			return 8;
		}else if (carTypeStr.equals("北欧")) {
			return 9;
		}else if (carTypeStr.equals("西葡")) {
			return 10;
		}else if (carTypeStr.equals("英国")) {
			return 11;
		}else {
			return 0;
		}
	}
	/**
	 * Appends each label plus "、" and then drops the final separator. For example, [1,4] gives
	 * "北德、法国", and an empty list gives "". Codes outside 0–11 appear as "无".
	 */
	public static String getAreaByCode(List<Integer> areaCodes) {
		String areaStr = "";
		for (Integer areaCode : areaCodes) {
			areaStr = areaStr + getAreaByCode(areaCode) + "、";
		}
		return areaStr.isEmpty() ? areaStr : areaStr.substring(0, areaStr.length()-1);
	}
	/**
	 * Prints "/ebike/1/event/2", showing how MessageFormat fills {0} and {1}.
	 */
	public static void main(String[] args) {
        System.out.println(MessageFormat.format("/ebike/{0}/event/{1}","1", "2"));
    }
	
	public static String getAreaByCode(int areaCode) {
		if(areaCode == 0) {
			return "欧洲全部";
		}else if (areaCode == 1) {
			return "北德";
		}else if (areaCode == 2) {
			return "德瑞奥";
		}else if (areaCode == 3) {
			return "德瑞法";
		}else if (areaCode == 4) {
			return "法国";
		}else if (areaCode == 5) {
			return "荷比卢";
		}else if (areaCode == 6) {
			return "东欧";
		}else if (areaCode == 7) {
			return "意大利";
		}else if (areaCode == 8) {
			return "南德";
		}else if (areaCode == 9) {
			return "北欧";
		}else if (areaCode == 10) {
			return "西葡";
		}else if (areaCode == 11) {
			return "英国";
		}else {
			return "无";
		}
	}
	public static String getCarTypeByCode(int carCode) {
		if(carCode == 1) {
			return "其他";
		}else if (carCode == 2) {
			return "SUV";
		}else if (carCode == 3) {
			return "五座加长";
		}else if (carCode == 4) {
			return "七座加长";
		}else if (carCode == 5) {
			return "九座加长";
		}else if (carCode == 6) {
			return "五座轿车";
		}else if (carCode == 7) {
			return "七座";
		}else if (carCode == 8) {
			return "九座";
		}else {
			return "无";
		}
	}
}
