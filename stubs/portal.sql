-- Stand-in for the news portal's database: the tables that the portal stand-in writes and the
-- application reads through mysadaDao, and the portal's categories, one per TagType.
CREATE TABLE IF NOT EXISTS article_category (
	id BIGINT PRIMARY KEY,
	name VARCHAR(64),
	c_name VARCHAR(64),
	status INT,
	parent BIGINT,
	posttype VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS news (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	title VARCHAR(512),
	description TEXT,
	content MEDIUMTEXT,
	status INT DEFAULT 0,
	posttype VARCHAR(32),
	categories VARCHAR(255),
	sub_categories VARCHAR(255),
	created_by BIGINT,
	img_url VARCHAR(1024),
	link VARCHAR(1024),
	tags VARCHAR(512),
	format_date VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;
INSERT IGNORE INTO article_category (id, name, c_name, status, parent, posttype) VALUES
	(1, 'arab', 'arab', 1, 0, 'article'),
	(2, 'world', 'world', 1, 0, 'article'),
	(3, 'economic', 'economic', 1, 0, 'article'),
	(4, 'football', 'football', 1, 0, 'article'),
	(5, 'egypt', 'egypt', 1, 0, 'article'),
	(6, 'it', 'it', 1, 0, 'article'),
	(7, 'entertainment', 'entertainment', 1, 0, 'article'),
	(8, 'celebrities', 'celebrities', 1, 0, 'article'),
	(9, 'feminine', 'feminine', 1, 0, 'article'),
	(10, 'cars', 'cars', 1, 0, 'article'),
	(11, 'science', 'science', 1, 0, 'article'),
	(12, 'game', 'game', 1, 0, 'article'),
	(13, 'uae', 'uae', 1, 0, 'article'),
	(14, 'travel', 'travel', 1, 0, 'article'),
	(15, 'food', 'food', 1, 0, 'article'),
	(16, 'health', 'health', 1, 0, 'article'),
	(17, 'saudi', 'saudi', 1, 0, 'article');
