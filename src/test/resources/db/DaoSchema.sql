CREATE TABLE dao_user (id INT PRIMARY KEY, name VARCHAR(20));
INSERT INTO dao_user VALUES (1, 'ann'), (2, 'bob'), (3, 'cid');
