/*
 * Plain holder for one list entry, with public String fields plus an int container number; the
 * adapters here read these fields directly, with no accessors.
 */
package com.braviza;

public class Lists {
		public String title;
		public String data;
		public String data_day;
		public String data_month;
		public String data_name;
		public String type;
		public String id;
		public String voivodeship;
		public String voivodeshipId;
		public String city;
		public String email;
		public String desc;
		public String address;
		public String price;
		public String phone;
		public int container;
		public String container_name;
		public String date;
		public String photo1;
		public String photo2;
		public String photo3;
}
