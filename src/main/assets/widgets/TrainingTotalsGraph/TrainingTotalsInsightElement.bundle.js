/*
 * Training totals insight element: one bar per activity for the last 30 days, by duration or by
 * distance. update(state) draws the bars and returns the formatted totals {duration, distance}.
 */
(function () {
    var ACTIVITIES = {"1":{"name":"Other sport","color":"#8E44AD"},"2":{"name":"Multisport","color":"#E8541C"},"3":{"name":"Running","color":"#E8541C"},"4":{"name":"Cycling","color":"#E8541C"},"5":{"name":"Mountain biking","color":"#2E9E44"},"6":{"name":"Swimming","color":"#1E4FD9"},"7":{"name":"Walking","color":"#2E9E44"},"8":{"name":"Hiking","color":"#2E9E44"},"9":{"name":"Cross-country skiing","color":"#1E9ED9"},"10":{"name":"Alpine skiing","color":"#1E9ED9"},"11":{"name":"Gym","color":"#8E44AD"},"12":{"name":"Tennis","color":"#B08A00"},"13":{"name":"Football","color":"#D92B7A"},"14":{"name":"Boxing","color":"#7A4A1E"},"51":{"name":"Scuba diving","color":"#1E4FD9"},"52":{"name":"Free diving","color":"#1E4FD9"}};

    function div(parent, style, text) {
        var d = document.createElement('div');
        d.setAttribute('style', style);
        if (text !== undefined) {
            d.appendChild(document.createTextNode(text));
        }
        parent.appendChild(d);
        return d;
    }

    function formatDuration(seconds) {
        var minutes = Math.round((seconds || 0) / 60);
        var h = Math.floor(minutes / 60);
        var m = minutes % 60;
        return h + ':' + (m < 10 ? '0' : '') + m + ' h';
    }

    function formatDistance(meters, unitSystem) {
        if (unitSystem === 'imperial') {
            return ((meters || 0) / 1609.344).toFixed(1) + ' mi';
        }
        return ((meters || 0) / 1000).toFixed(1) + ' km';
    }

    function TrainingTotalsGraph(selector, size) {
        this.root = document.querySelector(selector) || document.body;
        this.width = size.width;
        this.height = size.height;
    }

    TrainingTotalsGraph.getElementName = function (language) {
        return 'Training totals';
    };

    TrainingTotalsGraph.prototype.update = function (state) {
        var isDistance = state.graphType === 'distance';
        var data = (state.data || []).slice().sort(function (a, b) { return b.value - a.value; });
        data = data.slice(0, parseInt(state.maxAmountOfBars, 10) || 4);
        var max = 0;
        for (var i = 0; i < data.length; i++) {
            max = Math.max(max, data[i].value);
        }

        this.root.innerHTML = '';
        var box = div(this.root, 'font-family:sans-serif;padding:8px 16px;height:' + (this.height - 16) + 'px;');
        if (data.length === 0 || max <= 0) {
            div(box, 'color:#666666;font-size:14px;padding-top:40px;text-align:center;', 'No moves in the last 30 days');
        }
        for (var j = 0; j < data.length && max > 0; j++) {
            var activity = ACTIVITIES[String(data[j].activityId)] || {name: 'Activity ' + data[j].activityId, color: '#9D9D9D'};
            var text = isDistance ? formatDistance(data[j].value, state.unitSystem) : formatDuration(data[j].value);
            var row = div(box, 'margin:6px 0;');
            div(row, 'font-size:12px;color:#222222;', activity.name.toUpperCase() + '  ' + text);
            div(row, 'height:14px;background:' + activity.color + ';width:' + Math.max(2, Math.round(100 * data[j].value / max)) + '%;');
        }
        return {
            duration: formatDuration(state.totalDuration),
            distance: formatDistance(state.totalDistance, state.unitSystem)
        };
    };

    window.TrainingTotalsGraph = TrainingTotalsGraph;
})();
