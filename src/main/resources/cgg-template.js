var vizId = @{VIZ_ID}, width = @{WIDTH}, height = @{HEIGHT};
var chartOptions = @{CHART_OPTIONS};
var data = @{DATA};
var config = @{CONFIG};
