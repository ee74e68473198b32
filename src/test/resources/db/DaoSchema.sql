CREATE TABLE dao_user (id INT PRIMARY KEY, name VARCHAR(20), age INT);
INSERT INTO dao_user (id, name) VALUES (1, 'ann'), (2, 'bob'), (3, 'cid');
