-- Tables read by DBPropertyPlaceholderConfigurer (SOLAR_PROPERTIES) and AbstractFileHandler (SOLAR_FILES)
-- PN: project.name, K and V: property key and value, FN and V: file name and content
CREATE TABLE SOLAR_PROPERTIES (
    PN VARCHAR(100) NOT NULL,
    K VARCHAR(200) NOT NULL,
    V VARCHAR(4000),
    PRIMARY KEY (PN, K)
);

CREATE TABLE SOLAR_FILES (
    PN VARCHAR(100) NOT NULL,
    FN VARCHAR(200) NOT NULL,
    V CLOB,
    PRIMARY KEY (PN, FN)
);
