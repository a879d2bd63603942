package com.dd.dds.android.doctor.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A province and its cities, as read from the city list resource.
 */
public class Province implements Serializable {

	private static final long serialVersionUID = -6312076952926915953L;

	private Long id;
	private String name;
	private List<City> cities;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	/**
	 * A city: its id is the one hospitals are looked up by.
	 */
	public static class City implements Serializable {

		private static final long serialVersionUID = 1593189223828057874L;

		private Long id;
		private String name;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
