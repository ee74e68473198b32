package com.talvivex.solar.db;

import java.util.List;
import java.util.Map;

/**
 * DAO with no implementation: each method runs the statement of the same name in db/DaoUser.xml.
 */
public interface DaoUserDao {
	List<DaoUser> findAll();

	DaoUser findById(Integer id);

	Map<String, Object> findRowById(Integer id);

	List<DaoUser> findByNameLike(Object pattern);

	int countUsers();

	String dialect();

	void insertUser(DaoUser user);

	int insertUser(List<DaoUser> users);

	int updateUser(DaoUser user);

	int updateUserAge(Map<String, Object> row);

	int updateAges();

	int deleteUser(Integer id);
}
