/*
 * Plain data holder for one user's profile: name, contact details, apartment location, an int user
 * type, an int status, and merchant, apartment-key and service-key strings. It has no logic. Each
 * private field is read and written through a get/set pair named after it, such as getFull_name
 * and setFull_name. Values arrive through the eight-argument constructor or through the setters.
 */
package com.jalvavio.dera.model;

/**
 * This model contains the details of the user. This class contains the following members/features.
 * <p>name - This attribute stores the name of the user.</p>
 * <p>email: - This attribute stores email of the user</p>
 * <p>mobile: - This attribute stores the mobile number of the user</p>
 */
public class UserAccount {

	private String full_name;
	private String email;
	private String mobile_no;
	private String apartment_name;
	private String flat_number;
	private String tower_block_number;
	/**
	 * Stored as a plain int, so an instance built with the no-argument constructor holds 0 here
	 * until setUser_type is called.
	 */
	private int user_type;
	private int status;
	private String merchant_name;
	private String apartment_key;
	private String service_key_path;

	/**
	 * Leaves all nine String fields null and both ints at 0, so every value has to come from the
	 * setters.
	 */
	public UserAccount() {
	}

	/**
	 * Parameter order differs from field order: usertype is sixth, block is seventh, and
	 * apartmentnum goes to flat_number. merchant_name and service_key_path stay null and can only
	 * be filled later through their setters.
	 */
	public UserAccount(String name, String email, String mobile, String apartmentname, String apartmentnum, int usertype, String block, String apartmentkey) {
		this.full_name = name;
		this.email = email;
		this.mobile_no = mobile;
		this.apartment_name = apartmentname;
		this.flat_number = apartmentnum;
		this.tower_block_number = block;
		this.user_type = usertype;
		this.status = 0;// By default status is 0
		this.apartment_key = apartmentkey;
	}

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public String getApartment_name() {
		return apartment_name;
	}

	public void setApartment_name(String apartment_name) {
		this.apartment_name = apartment_name;
	}

	public String getApartment_key() {
		return apartment_key;
	}

	public void setApartment_key(String apartment_key) {
		this.apartment_key = apartment_key;
	}

	public String getTower_block_number() {
		return tower_block_number;
	}

	public void setTower_block_number(String tower_block_number) {
		this.tower_block_number = tower_block_number;
	}

	public String getFlat_number() {
		return flat_number;
	}

	public void setFlat_number(String flat_number) {
		this.flat_number = flat_number;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getService_key_path() {
		return service_key_path;
	}

	public void setService_key_path(String service_key_path) {
		this.service_key_path = service_key_path;
	}
}
