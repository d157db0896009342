-- Sample data for the Sales cube (Sales.mondrian.xml): one fact table, loaded into an in-memory H2
-- database when the host stand-in starts.
CREATE TABLE SALES_FACT (
  REGION VARCHAR(30) NOT NULL,
  CITY VARCHAR(30) NOT NULL,
  YEAR_NUM INT NOT NULL,
  QUARTER VARCHAR(2) NOT NULL,
  MONTH_NUM INT NOT NULL,
  PRODUCT_LINE VARCHAR(30) NOT NULL,
  PRODUCT VARCHAR(30) NOT NULL,
  COLOR VARCHAR(20),
  SALES DECIMAL(10,2),
  QUANTITY INT
);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2023, 'Q1', 1, 'Bikes', 'Mountain Bike', 'Red', 2700.00, 6);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2023, 'Q1', 2, 'Accessories', 'Lock', 'Silver', 59.97, 3);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2023, 'Q2', 4, 'Accessories', 'Helmet', 'Black', 318.50, 7);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2023, 'Q2', 5, 'Bikes', 'Road Bike', 'Blue', 620.00, 1);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2023, 'Q3', 7, 'Bikes', 'Road Bike', 'Blue', 1240.00, 2);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2023, 'Q3', 8, 'Bikes', 'Mountain Bike', 'Red', 4050.00, 9);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2023, 'Q4', 10, 'Accessories', 'Lock', 'Silver', 39.98, 2);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2023, 'Q4', 11, 'Accessories', 'Helmet', 'Black', 273.00, 6);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2023, 'Q1', 3, 'Accessories', 'Helmet', 'Black', 45.50, 1);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2023, 'Q2', 6, 'Bikes', 'Road Bike', 'Blue', 5580.00, 9);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2023, 'Q3', 9, 'Bikes', 'Mountain Bike', 'Red', 1800.00, 4);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2023, 'Q4', 12, 'Accessories', 'Lock', 'Silver', 19.99, 1);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2023, 'Q1', 1, 'Accessories', 'Lock', 'Silver', 39.98, 2);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2023, 'Q2', 4, 'Accessories', 'Helmet', 'Black', 318.50, 7);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2023, 'Q3', 7, 'Bikes', 'Road Bike', 'Blue', 4340.00, 7);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2023, 'Q4', 10, 'Bikes', 'Mountain Bike', 'Red', 900.00, 2);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2024, 'Q1', 1, 'Bikes', 'Mountain Bike', 'Red', 1800.00, 4);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2024, 'Q1', 2, 'Accessories', 'Lock', 'Silver', 39.98, 2);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2024, 'Q2', 4, 'Accessories', 'Helmet', 'Black', 409.50, 9);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2024, 'Q2', 5, 'Bikes', 'Road Bike', 'Blue', 4340.00, 7);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2024, 'Q3', 7, 'Bikes', 'Road Bike', 'Blue', 620.00, 1);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2024, 'Q3', 8, 'Bikes', 'Mountain Bike', 'Red', 900.00, 2);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2024, 'Q4', 10, 'Accessories', 'Lock', 'Silver', 79.96, 4);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2024, 'Q4', 11, 'Accessories', 'Helmet', 'Black', 45.50, 1);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2024, 'Q1', 3, 'Accessories', 'Helmet', 'Black', 318.50, 7);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2024, 'Q2', 6, 'Bikes', 'Road Bike', 'Blue', 620.00, 1);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2024, 'Q3', 9, 'Bikes', 'Mountain Bike', 'Red', 1800.00, 4);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2024, 'Q4', 12, 'Accessories', 'Lock', 'Silver', 19.99, 1);
INSERT INTO SALES_FACT VALUES ('East', 'Boston', 2024, 'Q1', 1, 'Accessories', 'Lock', 'Silver', 179.91, 9);
INSERT INTO SALES_FACT VALUES ('East', 'New York', 2024, 'Q2', 4, 'Accessories', 'Helmet', 'Black', 136.50, 3);
INSERT INTO SALES_FACT VALUES ('West', 'Seattle', 2024, 'Q3', 7, 'Bikes', 'Road Bike', 'Blue', 3100.00, 5);
INSERT INTO SALES_FACT VALUES ('West', 'San Francisco', 2024, 'Q4', 10, 'Bikes', 'Mountain Bike', 'Red', 3150.00, 7);
