package com.torritro.ishare.eip.admin.starter.cache.ehcache;

public class Stu {
	private Long id;
	private String name;
	private Long age;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	@Override
	public String toString() {
		return "Stu{id=" + id + ", name=" + name + ", age=" + age + "}";
	}
}
