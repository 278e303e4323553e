CREATE SCHEMA IF NOT EXISTS integration;

CREATE TABLE IF NOT EXISTS integration.doctor (
    integrationsystem VARCHAR(50) NOT NULL,
    zam VARCHAR(50) NOT NULL,
    token VARCHAR(500) NOT NULL,
    tokenhash VARCHAR(64) NOT NULL,
    updated TIMESTAMP NOT NULL,
    PRIMARY KEY (integrationsystem, zam)
);

CREATE TABLE IF NOT EXISTS integration.workplace (
    integrationsystem VARCHAR(50) NOT NULL,
    prac VARCHAR(50) NOT NULL,
    workplaceid VARCHAR(100) NOT NULL,
    updated TIMESTAMP NOT NULL,
    updatedby VARCHAR(50),
    PRIMARY KEY (integrationsystem, prac)
);

CREATE TABLE IF NOT EXISTS integration.patient (
    integrationsystem VARCHAR(50) NOT NULL,
    pac VARCHAR(50) NOT NULL,
    workplaceid VARCHAR(100) NOT NULL,
    patientid VARCHAR(100) NOT NULL,
    updated TIMESTAMP NOT NULL,
    updatedby VARCHAR(50),
    PRIMARY KEY (integrationsystem, pac, workplaceid)
);

CREATE TABLE IF NOT EXISTS integration.userinvitation (
    integrationsystem VARCHAR(50) NOT NULL,
    zam VARCHAR(50),
    workplaceid VARCHAR(100),
    userid VARCHAR(100),
    email VARCHAR(320) NOT NULL,
    updated TIMESTAMP NOT NULL,
    updatedby VARCHAR(50),
    response VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS integration.doctorcloud (
    integrationsystem VARCHAR(50) NOT NULL,
    tokenhash VARCHAR(64) NOT NULL,
    doctorid VARCHAR(100) NOT NULL,
    updatedby VARCHAR(50),
    updated TIMESTAMP NOT NULL,
    PRIMARY KEY (integrationsystem, tokenhash)
);
