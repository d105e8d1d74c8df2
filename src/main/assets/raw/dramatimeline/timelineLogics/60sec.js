// A 60 second movie: the title, every moment, eight route points and the ending.
var timelineLogic = {length: 60, title: 5, ending: 5, moments: 10, routePoints: 8};
